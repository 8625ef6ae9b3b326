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
  
  protected TextView.OnEditorActionListener editorActionListener = new Randomwalk_title$1(this);
  
  protected void cancel()
  {
    announcer.speak("取消");
    setResult(0);
    finish();
  }
  
  protected void onCreate(Bundle paramBundle)
  {
    super.onCreate(paramBundle);
    setContentView(R.layout.text_input);
    announcer = SpeechHelper.getInstance();
    inputField = ((EditText)findViewById(R.id.newcontent));
    entryPrompt = "随意走时间间隔输入界面，请输入随意走的时间间隔";
    inputField.setOnEditorActionListener(editorActionListener);
    inputField.requestFocus();
    prefs = getSharedPreferences("randomwalk", 0);
  }
  
  public boolean onKeyUp(int paramInt, KeyEvent paramKeyEvent)
  {
    // Key code 1 (soft left) cancels and key code 2 (soft right) saves. The editor listener also
    // sends key code 2 when the keyboard's next or done action fires.
    switch (paramKeyEvent.getKeyCode())
    {
    case 1: 
      cancel();
      break;
    case 2: 
      saveInterval();
      break;
    default: 
      break;
    }
    return super.onKeyUp(paramInt, paramKeyEvent);
  }

  /**
   * Empty text, non-digits or numbers outside the int range throw, so the field is cleared and the
   * screen stays open. Zero and negative numbers are stored as typed.
   */
  protected void saveInterval()
  {
    String s = this.inputField.getText().toString();
    try
    {
      int i = Integer.parseInt(s);
      this.editor = prefs.edit();
      this.editor.putInt("randomwalk_time", i);
      this.editor.commit();
      this.announcer.speak("随意走时间间隔设置成功");
      finish();
      return;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      this.announcer.speak("您输入的内容有误，请重新输入");
      this.inputField.setText("");
    }
  }
}
