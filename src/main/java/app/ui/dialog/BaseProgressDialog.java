/*
 * Progress dialog that announces its "正在…" message by speech on every touch dispatch and key
 * release. A user cancel sets the cancelled flag, cancels the held task if it is not already
 * cancelled, and notifies the cancel callback. dismissOnUiThread lets background code close the
 * dialog through the owning activity's UI thread.
 */
package app.ui.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;

import app.net.ProgressHost;

import com.elvator.common.SpeechHelper;

public class BaseProgressDialog extends ProgressDialog implements
    ProgressHost, DialogInterface.OnCancelListener {

  /**
   * Shown in the message only when above zero, e.g. progressText "上传" and 40 give "正在上传,进度:40%".
   */
  private int progress = 0;
  final Activity activity;
  protected String progressText;
  /**
   * Subclass tasks check this to drop results after the user has cancelled.
   */
  boolean cancelled = false;
  private BackgroundTask task;
  private CancelCallback cancelCallback;

  /** A non-UI thread task with progress hint */
  public class BackgroundTask extends AsyncTask<String, Integer, Integer> {
    @Override
    protected Integer doInBackground(String... params) {
      // Running this task without overriding doInBackground throws AbstractMethodError.
      throw new AbstractMethodError();
    }
  }

  Handler handler = new Handler();

  private void updateMessage() {
    if (progressText != null) {
      String message;
      if (progress > 0) {
        message = "正在" + progressText + ",进度:" + progress + "%";
      } else {
        message = "正在" + progressText;
      }
      SpeechHelper.getInstance().speak(message);
    }
  }

  /**
   * Builds the same text as updateMessage but shows it as the dialog message instead of speaking
   * it, so it must run on the UI thread.
   */
  Runnable runnable = new Runnable() {

    @Override
    public void run() {
      if (progressText != null) {
        String message;
        if (progress > 0) {
          message = "正在" + progressText + ",进度:" + progress + "%";
        } else {
          message = "正在" + progressText;
        }
        BaseProgressDialog.this.setMessage(message);
      }
    }

  };

  public BaseProgressDialog(Activity act, String title, String message) {
    super(act);
    this.activity = act;
    this.progressText = message;

    setTitle(title);
    setMessage(message);
    // Outside taps do nothing, but Back still cancels and reaches onCancel through the listener
    // set below.
    setCanceledOnTouchOutside(false);
    setCancelable(true);
    setOnCancelListener(this);
  }

  public void dismissOnUiThread() {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Any exception from dismiss is printed and swallowed.
        try {
          dismiss();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Each touch repeats the spoken message, then dispatches normally.
    updateMessage();
    return super.dispatchTouchEvent(ev);
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    cancelled = true;
    if (task != null && !task.isCancelled()) {
      task.cancel(true);
    }
    if (cancelCallback != null) {
      cancelCallback.onUserCancel();
    }
  }

  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event) {
    updateMessage();
    return super.onKeyUp(keyCode, event);
  }

}
