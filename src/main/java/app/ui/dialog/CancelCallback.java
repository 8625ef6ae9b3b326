/*
 * Callback that a progress host invokes when the user cancels.
 */
package app.ui.dialog;

import app.net.ProgressHost;

/**
 * 对话框取消的回调函数
 */
public interface CancelCallback extends ProgressHost {
  public void onUserCancel();
}
