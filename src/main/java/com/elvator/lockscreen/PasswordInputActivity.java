/*
 * Runs a voice-guided number keypad screen that sets, changes, checks or clears the lock password,
 * as chosen by the "Purpose" extra. The keypad view reports each finished entry to
 * onPasswordComplete, which acts on purpose and on confirming, the flag for ID-number entry that
 * is checked against the super password. New passwords and ID numbers first pass a DialogActivity
 * confirmation, and onActivityResult stores them. When a password is verified or newly set,
 * performTargetAction runs the follow-up named by the "TargetAfterVerify" extra. Hardware keys map
 * onto keypad cells: a key down only speaks its cell, and the key up presses it.
 */
package com.elvator.lockscreen;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.elvator.common.SpeechHelper;
import com.elvator.common.TouchFormActivity;
import com.elvator.lockscreen.entity.IEntity;
import com.elvator.lockscreen.entity.MoveWarningEntity;

public class PasswordInputActivity extends TouchFormActivity implements LockScreenHost
{
    /**
     * Indexed by keyCode - KEYCODE_0, for KEYCODE_0..KEYCODE_9 (7..16). Each entry is a keypad cell
     * index in the 3x4 grid, e.g. KEYCODE_5 (12) gives keyMap[5] = 4, the "5" cell; KEYCODE_0 (7)
     * gives 10, the "0" cell.
     */
    private int[] keyMap = new int[]{
        10, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9
    }; 
    /**
     * Key code whose down event was last spoken; onKeyDown announces only when the code differs,
     * so repeated downs of a held key stay silent, and onKeyUp resets it to -1.
     */
    private int lastKeyCode = -1;
    
    private PasswordInputView passwordView = null;
    /**
     * True while the entry is an ID number rather than the 4-digit password; isIdCardMode exposes
     * it, so the keypad waits for 18 characters and the checks use the super password.
     */
    private boolean confirming = false;
    
    /** 密码用途：0=设置, 1=修改, 2=验证, 3=删除 */
    private int purpose;
    /**
     * Only 1 to 5 and 10 trigger anything; the default 0 and any other value make
     * performTargetAction do nothing.
     */
    private int targetAfterVerify;
    
    /**
     * Runs after a successful check or after a new password is stored. Case 3 clicks the entity
     * waiting in LockScreenView.pendingEntity with the hidden lock activity, and it finishes only
     * if such an entity exists; cases 5 and 10 do nothing when no MoveWarningEntity instance
     * exists.
     */
    private void performTargetAction()
    {
        switch (targetAfterVerify)
        {
            case 1: startActivity(new Intent(this, LockSetting.class)); break;
            case 2: LockScreenHiddenActivity.getInstance().unlockSuccess(); break;
            case 3:
                IEntity entity = LockScreenView.pendingEntity;
                if (entity != null)
                {
                    entity.OnItemClicked(LockScreenHiddenActivity.getInstance());
                    setResult(RESULT_OK);
                    finish();
                }
                break;
            case 4:
                // The number dialled is whatever the hidden lock activity currently holds as its
                // form title.
                String num = LockScreenHiddenActivity.getInstance().getFormTitle();
                LockScreenHiddenActivity.getInstance().dialPhoneNumber(num);
                break;
            case 5:
                if (MoveWarningEntity.sInstance != null)
                {
                    MoveWarningEntity.sInstance.cancelNotify(true);
                }
                break;
            case 10:
                MoveWarningEntity detector = MoveWarningEntity.sInstance;
                if (detector != null)
                {
                    detector.beginMoveWarningDetector();
                }
                break;
        }
    }
    
    private void showPasswordError()
    {
        SpeechHelper.getInstance().speak("密码不正确，请重新输入");
        passwordView.clear();
    }
    
    /**
     * Setting purpose to 0 sends the next completed entry down the set-password branch, so a
     * verified old password or ID number leads into choosing and confirming a new one.
     */
    private void startNewPasswordEntry()
    {
        SpeechHelper.getInstance().speakNow("请输入4位数新密码");
        purpose = 0;
        passwordView.clear();
    }
    
    @Override
    public void onPasswordComplete(String password)
    {
        switch (purpose)
        {
            // ID-number confirmation returns under PURPOSE_ID and the password confirmation under
            // PURPOSE_PASSWORD. The entered text travels back in the "Password" extra.
            case 0:
                // In set mode, confirming means the entry is the 18-character ID number that
                // onCreate asks for when no super password exists yet.
                if (confirming)
                {
                    Intent confirmIdIntent = new Intent(this, DialogActivity.class);
                    confirmIdIntent.putExtra("ForPassword", "身份证号码是您找回密码的唯一途径，设置后将不可修改，您确定设置" + password + "为身份证号码吗?");
                    confirmIdIntent.putExtra("Password", password);
                    startActivityForResult(confirmIdIntent, PURPOSE_ID);
                    return;
                }
                Intent confirmPasswordIntent = new Intent(this, DialogActivity.class);
                confirmPasswordIntent.putExtra("ForPassword", "您确认使用密码" + password + "吗？");
                confirmPasswordIntent.putExtra("Password", password);
                startActivityForResult(confirmPasswordIntent, PURPOSE_PASSWORD);
                break;

            case 1:
                // After onForgetPassword the entry is the ID number, checked against the super
                // password. On success, ID mode ends so the new password takes 4 digits. Example:
                // the old password passes checkUserPassword, purpose becomes 0, and the next four
                // digits open the confirm dialog.
                if (confirming)
                {
                    if (LockScreenView.checkSuperPassword(this, password))
                    {
                        startNewPasswordEntry();
                        confirming = false;
                    }
                    else
                    {
                        showPasswordError();
                    }
                    return;
                }
                if (LockScreenView.checkUserPassword(this, password))
                {
                    startNewPasswordEntry();
                }
                else
                {
                    showPasswordError();
                }
                break;

            case 2:
                if (confirming)
                {
                    if (LockScreenView.checkSuperPassword(this, password))
                    {
                        startNewPasswordEntry();
                        confirming = false;
                    }
                    else
                    {
                        showPasswordError();
                    }
                    return;
                }
                if (LockScreenView.checkUserPassword(this, password))
                {
                    // Only a correct user password runs the target action here; after a forgotten
                    // password it runs later, in the PURPOSE_PASSWORD result once a new password
                    // is stored.
                    performTargetAction();
                    setResult(RESULT_OK);
                    finish();
                }
                else
                {
                    showPasswordError();
                }
                break;

            case 3:
                // Deletion accepts the user password, or the ID number as super password after
                // onForgetPassword, then overwrites the stored user password with an empty string.
                if (confirming ? LockScreenView.checkSuperPassword(this, password) : LockScreenView.checkUserPassword(this, password))
                {
                    SpeechHelper.getInstance().speakNow("密码删除成功");
                    LockScreenView.setUserPassword(this, "");
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
                showPasswordError();
                break;
        }
        
    }
    
    @Override
    public int getInputPurpose()
    {
        return purpose;
    }
    
    @Override
    public boolean isIdCardMode()
    {
        return this.confirming;
    }
    
    @Override
    public boolean isBlankKeypad()
    {
        // With purpose 0 the keypad shows X in cell 9 instead of the forgot-password key.
        return (purpose == 0);
    }
    
    @Override
    public void onForgetPassword()
    {
        SpeechHelper.getInstance().speak("请输入设置的身份证号码");
        // From here the next entry is an ID number checked against the super password.
        confirming = true;
        passwordView.clear();
    }
    
    @Override
    public void onGestureCancel()
    {
        // No gesture support
    }
    
    /**
     * Request codes for the two DialogActivity confirmations, matched in onActivityResult.
     */
    private static final int PURPOSE_PASSWORD = 1;
    private static final int PURPOSE_ID = 2;
    
    /**
     * 操作确认, 设置密码
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (requestCode)
        {
            case PURPOSE_PASSWORD:
                // Declining the password confirmation ends the whole screen with RESULT_CANCELED,
                // not just this entry.
                if (resultCode != RESULT_OK)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                    return;
                }
                if (intent == null) return;
                String pwd = intent.getStringExtra("Password");
                if (pwd == null || pwd.length() <= 0) return;
                LockScreenView.setUserPassword(this, pwd);
                SpeechHelper.getInstance().speakNow("密码设置成功");
                performTargetAction();
                setResult(RESULT_OK);
                finish();
                break;
            case PURPOSE_ID:
                // Declining the ID confirmation leaves confirming set, so the user stays in
                // ID-number entry.
                if (resultCode != RESULT_OK) break;
                if (intent == null) return;
                pwd = intent.getStringExtra("Password");
                if (pwd == null || pwd.length() <= 0) return;
                LockScreenView.setSuperPassword(this, pwd);
                // Only once the super password is stored does entry return to the 4-digit
                // password, whose completion then opens the PURPOSE_PASSWORD dialog.
                SpeechHelper.getInstance().speak("请输入4位数密码");
                confirming = false;
                passwordView.clear();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        SpeechHelper.getInstance().speakNow("返回");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.password_input);
        
        passwordView = (PasswordInputView)findViewById(R.id.myview);
        // The view calls back into this activity through LockScreenHost, so it must be connected
        // before any input arrives.
        passwordView.setHostActivity(this);
		
        SpeechHelper.getInstance().init(this);
        
        helpText = ",该界面是密码输入界面，只有在输入正确密码后才会自动跳转";
        
        Intent intent = getIntent();
        // Both extras default to 0, so a plain launch sets a password and has no follow-up action.
        purpose = intent.getIntExtra("Purpose", 0);
        targetAfterVerify = intent.getIntExtra("TargetAfterVerify", 0);
        
        switch (purpose)
        {
            case 0:
                // An ID number must exist before the first password, so without a super password
                // the entry starts in ID mode.
                if (!LockScreenView.hasSuperPassword(this))
                {
                    SpeechHelper.getInstance().speak("身份证号码是您找回锁屏密码的唯一途径,请输入您的18位身份证号码");
                    confirming = true;
                }
                else
                {
                    SpeechHelper.getInstance().speak("设置锁屏密码，请输入4位数密码，并牢记你设置的密码");
                }
                break;
            case 1:
            case 2:
            case 3:
                SpeechHelper.getInstance().speak("请输入解锁密码");
                break;
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        
        // Down events only speak the cell and the press happens in onKeyUp, so a held key is
        // announced once and entered once on release.
        if (lastKeyCode != keyCode)
        {
            lastKeyCode = keyCode;
            if (keyCode == KeyEvent.KEYCODE_DEL)
            {
                passwordView.speakKey(11);
                return true;
            }
            switch (keyCode)
            {
                // The D-pad center maps to cell 9, which holds X or the forgot-password key
                // depending on the keypad mode.
                case KeyEvent.KEYCODE_DPAD_CENTER: passwordView.speakKey(9); return true;
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9:
                    passwordView.speakKey(keyMap[keyCode - KeyEvent.KEYCODE_0]);
                    return true;
            }
        }
        // Menu is consumed on down because its up event acts as delete.
        if (keyCode == KeyEvent.KEYCODE_MENU) return true;
        
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Clearing this lets the next down of the same key be spoken again.
        lastKeyCode = -1;
        switch (keyCode)
        {
            // Back is handled on release, where onBackPressed also speaks its spoken confirmation.
            case KeyEvent.KEYCODE_BACK: onBackPressed(); return true;
            
            case KeyEvent.KEYCODE_DPAD_CENTER: passwordView.onKeyPressed(9); return true;
            
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DEL:  passwordView.onKeyPressed(11); return true;

            case KeyEvent.KEYCODE_0:
            case KeyEvent.KEYCODE_1:
            case KeyEvent.KEYCODE_2:
            case KeyEvent.KEYCODE_3:
            case KeyEvent.KEYCODE_4:
            case KeyEvent.KEYCODE_5:
            case KeyEvent.KEYCODE_6:
            case KeyEvent.KEYCODE_7:
            case KeyEvent.KEYCODE_8:
            case KeyEvent.KEYCODE_9:
                passwordView.onKeyPressed(keyMap[keyCode - KeyEvent.KEYCODE_0]);
                return true;
        }

        return super.onKeyUp(keyCode, event);
    }
}
