/*
 * Yes/no dialog that shows a message with cancel and confirm buttons, whose labels carry swipe
 * hints except on keypad devices. The static helpers build the dialog, attach the listener and
 * show it; showCustom overrides the texts so that the title, the speech and the confirm phrase use
 * a caller-given confirm word. Buttons, swipes and keys all end in the base goBack or confirm,
 * which report the outcome to the listener.
 */
package app.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.util.LayoutIds;
import app.util.SpeechUtil;
import app.util.ViewIds;

import com.elvator.common.DeviceInfo;

public class ConfirmDialog extends BaseDialog {
  private final String message;

  public ConfirmDialog(Context context, String message) {
    super(context);
    this.message = message;
  }

  public static void showConfirm(Activity act, String message, BaseDialog.FinishListener listener) {
    ConfirmDialog dialog = new ConfirmDialog(act, message);
    dialog.setFinishListener(listener);
    dialog.show();
  }

  public static ConfirmDialog showCustom(Activity act, final String message,
      final String confirmText, BaseDialog.FinishListener listener) {
    ConfirmDialog cd = new ConfirmDialog(act, message) {

      @Override
      public String getSpeakText() {
        return getTitleText();
      }

      @Override
      public String getTitleText() {
        // E.g. message "删除文件?" and confirmText "删除" on a touch device give "删除文件?右滑删除,左滑取消".
        return message + getConfirmText() + "," + getCancelText();
      }

      @Override
      protected String getConfirmResult() {
        return confirmText;
      }

      @Override
      public String getConfirmText() {
        // The swipe prefix is dropped on keypad devices, the same as for the default labels.
        return DeviceInfo.isKeypadDevice() ? confirmText
            : "右滑" + confirmText;
      }

    };
    cd.setFinishListener(listener);
    cd.show();
    return cd;
  }

  @Override
  public String getCancelText() {
    return DeviceInfo.isKeypadDevice() ? "取消" : "左滑取消";
  }

  @Override
  public String getSpeakText() {
    // Speaks the title, confirm label and cancel label, separated by commas.
    return getTitleText() + "," + getConfirmText() + "," + getCancelText();
  }

  @Override
  public String getConfirmText() {
    return DeviceInfo.isKeypadDevice() ? "确定" : "右滑确定";
  }

  @Override
  public String getTitleText() {
    return this.message;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(LayoutIds.dialog_confirm);
    // Set before setupTitle, so the title view is built at 18.
    textSize=18;
    setupTitle();
    setHoverListener(ViewIds.RelativeLayout);
    TextView tv = (TextView) findViewById(ViewIds.btn_left);
    // Either button may be absent from the layout; a missing one is skipped.
    if (tv != null) {
      tv.setText(getCancelText());
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          goBack();
        }
      });
    }
    tv = (TextView) findViewById(ViewIds.btn_right);
    if (tv != null) {
      tv.setText(getConfirmText());
      tv.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          confirm();
        }
      });
    }
  }

  @Override
  public boolean onSingleTapUp(MotionEvent e) {
    // A single tap repeats the speech only when speech is enabled.
    SpeechUtil.speakIfEnabled(getSpeakText());
    return false;
  }

  @Override
  protected String getConfirmResult() {
    return "确定";
  }

}
