/*
 * Reads a whole-number interval from a text field and stores it as an int under "randomwalk_time"
 * in the private "randomwalk" preferences, speaking each outcome aloud. onCreate must run first,
 * since it sets up the announcer, field and prefs that cancel and saveInterval rely on. Soft-left
 * key-up cancels; soft-right key-up tries to save.
 */
package com.elvator.lockscreen;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.elvator.common.ListTouchFormActivity;
import com.elvator.common.SpeechHelper;

public final class Randomwalk_title extends ListTouchFormActivity
{
  SpeechHelper announcer;
  SharedPreferences.Editor editor;
  private EditText inputField;
  SharedPreferences prefs;
  boolean busy = false;
  
  protected TextView.OnEditorActionListener editorActionListener = new RandomWalkEditorListener(this);
  
  protected void cancel()
  {
    announcer.speak("取消");
    // Only the cancel path sets a result; the save path finishes with whatever result was already
    // set.
    setResult(RESULT_CANCELED);
    finish();
  }
  
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.text_input);
    announcer = SpeechHelper.getInstance();
    inputField = ((EditText)findViewById(R.id.newcontent));
    entryPrompt = "随意走时间间隔输入界面，请输入随意走的时间间隔";
    inputField.setOnEditorActionListener(editorActionListener);
    inputField.requestFocus();
    prefs = getSharedPreferences("randomwalk", MODE_PRIVATE);
  }
  
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    // Soft left cancels and soft right saves. The editor listener also
    // sends soft right when the keyboard's next or done action fires.
    switch (event.getKeyCode())
    {
    case KeyEvent.KEYCODE_SOFT_LEFT: 
      cancel();
      break;
    case KeyEvent.KEYCODE_SOFT_RIGHT: 
      saveInterval();
      break;
    default: 
      break;
    }
    return super.onKeyUp(keyCode, event);
  }

  protected void saveInterval()
  {
    String text = this.inputField.getText().toString();
    try
    {
      // parseInt throws on empty, non-numeric or out-of-int-range text such as "12a" or
      // "3000000000", which lands in the catch, while a negative value such as "-5" is stored.
      int interval = Integer.parseInt(text);
      this.editor = prefs.edit();
      this.editor.putInt("randomwalk_time", interval);
      this.editor.commit();
      this.announcer.speak("随意走时间间隔设置成功");
      finish();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.announcer.speak("您输入的内容有误，请重新输入");
      // The activity stays open with an empty field so the user can type again.
      this.inputField.setText("");
    }
  }
}
