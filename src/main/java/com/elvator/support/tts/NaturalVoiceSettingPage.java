/*
 * Builds the settings page for a natural voice. The page is a five-row list of role, speed,
 * volume, pitch and emotion style, and it reads those values from the shared TtsSettings and
 * writes them back there. The role and emotion rows open child lists built from parallel code and
 * name arrays, and the numeric rows open value dialogs. Every preview, whether from focusing a
 * child row or from moving a dialog value, goes through speakWithParams. That method fills any
 * missing parameter from the stored settings and wraps them all in inline tags before speaking.
 * The constructor must run first, since it may swap the role arrays and it records whether emotion
 * tags are sent.
 */
package com.elvator.support.tts;

import android.content.Intent;
import android.text.TextUtils;

import lib.base.util.dialog.ValueSelectDialog;
import app.util.SpeechUtil;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.common.view.CommonListAdapter;
import com.elvator.lockscreen.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;

import java.util.List;

public class NaturalVoiceSettingPage extends CommonListPage {
    /**
     * All reads and writes of the voice parameters go through this object; the page keeps no copy
     * of its own.
     */
    private final TtsSettings settings;

    /**
     * Parallel to voiceNames: index i of one pairs with index i of the other. The role menu and
     * fillListView both index the names by the codes' length, so the two arrays must be equally
     * long. The constructor may replace both.
     */
    private String[] voiceCodes = {"BV001_24k_streaming", "BV405_24k_streaming", "BV123_24k_streaming" , "BV064_24k_streaming"};

    private String[] voiceNames = {"通用女声", "甜美小源", "阳光青年", "小萝莉"};

    /**
     * Parallel to emotionNames. The first code is empty and pairs with the default label, which is
     * why speakWithParams tests emotion for null rather than for emptiness.
     */
    private String[] emotionCodes = {"", "pleased", "sorry", "annoyed", "customer_service", "professional", "serious", "happy", "sad", "angry", "scare", "hate", "surprise", "tear", "conniving", "comfort", "radio", "lovey-dovey", "tsundere", "charming", "yoga", "storytelling"};

    private String[] emotionNames = {"通用", "愉悦", "抱歉", "嗔怪", "客服", "专业", "严肃", "开心", "悲伤", "愤怒", "害怕", "厌恶", "惊讶", "哭腔", "绿茶", "安慰鼓励", "情感电台", "撒娇", "傲娇", "娇媚", "瑜伽", "讲故事"};

    @Override
    public String getPromptText() {
        return "自然语音设置界面";
    }

    /**
     * Swaps the role arrays only when the intent carries both extras, so an intent with one of
     * them keeps the built-in lists. The emotion flag stays false with no intent or no extra, and
     * it is written to settings at once because speakWithParams reads it from there.
     */
    public NaturalVoiceSettingPage(final CommonListActivity activity, final TtsSettings settings, Intent intent) {
        super(activity);

        this.settings = settings;

        boolean emotionSupport = false;

        if(intent != null){
            if(intent.hasExtra("roles") && intent.hasExtra("roleNames")){
                voiceCodes = intent.getStringArrayExtra("roles");
                voiceNames = intent.getStringArrayExtra("roleNames");
            }

            emotionSupport = intent.getBooleanExtra("emotionSupport", false);
        }

        settings.setBdEmotionSupport(emotionSupport);
    }

    /**
     * Any null or empty role, speed, volume or pitch is taken from settings, so a caller passes
     * only the value being tested. For example, speed "5" with stored role R, volume 7, pitch 5
     * and emotion tags off gives the tags "[rR][s5][v7][t5]". With no text given, the sentence
     * then starts with "5".
     */
    private void speakWithParams(String role, String speed, String volume, String pitch, String emotion, String text){
        SpeechHelper.getInstance().speak(" ");

        StringBuilder sb = new StringBuilder();

        if(TextUtils.isEmpty(role)){
            role = settings.getBdRole();
        }

        // the last explicitly given value of speed, volume or pitch is read in the test sentence
        String lastValue;

        if(TextUtils.isEmpty(speed)){
            speed = String.valueOf(settings.getBdSpeed());
            lastValue = "";
        } else{
            lastValue = speed;
        }

        if(TextUtils.isEmpty(volume)){
            volume = String.valueOf(settings.getBdVolume());
        } else{
            lastValue = volume;
        }

        if(TextUtils.isEmpty(pitch)){
            pitch = String.valueOf(settings.getBdPitch());
        } else{
            lastValue = pitch;
        }

        // Null, not empty, means "use the stored value": an empty code is a real choice here, the
        // first entry of emotionCodes.
        if(emotion == null){
            emotion = settings.getBdEmotion();
        }

        sb.append("[r").append(role).append("]");
        sb.append("[s").append(speed).append("]");
        sb.append("[v").append(volume).append("]");
        sb.append("[t").append(pitch).append("]");

        // The emotion tag is added only when the constructor recorded emotion support; otherwise
        // the emotion argument is ignored.
        if(settings.isBdEmotionSupport()){
            sb.append("[f").append(emotion).append("]");
        }

        // Without explicit text the preview reads the tested value first. When only role or
        // emotion differs, lastValue is empty and just the sentence is read.
        if(TextUtils.isEmpty(text)){
            text = lastValue + "，这是一段语音测试！";
        }

        SpeechHelper.getInstance().speakWithTags(sb.toString(), text, 2, null);
    }

    /**
     * Pushes a child list whose row ids are indexes into emotionCodes. Choosing a row stores that
     * code, confirms by speech and returns to this page.
     */
    private void showEmotionMenu(){
        mActivity.enter(new CommonListPage(mActivity) {
            @Override
            public void onCmdItemClicked(CmdListItem item) {
                String code = emotionCodes[item.cmdStrId];

                settings.setBdEmotion(code);

                SpeechUtil.speak("设置成功");

                mActivity.goBack(mActivity);
            }

            @Override
            public String getPromptText() {
                return "情感风格选择界面";
            }

            @Override
            public void fillListView(List<ListItem> list) {
                for(int idx = 0; idx < emotionCodes.length; ++idx){
                    final String code = emotionCodes[idx];
                    final String name = emotionNames[idx];

                    // Focusing a row previews its emotion. getSpeakString builds the label, adding
                    // the row position and count when serial reporting is on, speaks it through
                    // speakWithParams with this row's code, and returns null instead of text.
                    list.add(new CmdListItem(idx, name){
                        @JSONField(serialize = false)
                        @Override
                        protected String getSpeakString() {
                            SpeechUtil.speakIfEnabled(" ");

                            final boolean serialNumReport = SpeechHelper.getInstance().isSerialNumReportEnabled();
                            final boolean serialNumFirst = SpeechHelper.getInstance().isSerialNumFirst();
                            final String total = String.format(mActivity.getResources().getString(R.string.clv_serial_num_report), mActivity.listView.getSelectedPosition() + 1, ((CommonListAdapter) mActivity.listView.getAdapter()).getCount());
                            final boolean report = (!notToReportSerialNum() && serialNumReport);
                            final String reportMode = mActivity.getResources().getString(R.string.num_report_mode_auto);
                            // With reporting on and the serial number first, the text is the
                            // position string, then the mode string, then the name; with it last,
                            // the mode string and name come before the position.
                            final String text = report ? (serialNumFirst ? total.concat(reportMode).concat(name) : reportMode.concat(name).concat(total)) : name;

                            speakWithParams(null, null, null, null, code, text);

                            return null;
                        }

                        @Override
                        public boolean isClickable() {
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Same structure as showEmotionMenu, but the rows index voiceCodes and the preview passes the
     * row's code as the role, so each name is spoken in its own voice.
     */
    private void showRoleMenu(){
        mActivity.enter(new CommonListPage(mActivity) {
            @Override
            public void onCmdItemClicked(CmdListItem item) {
                String code = voiceCodes[item.cmdStrId];

                settings.setBdRole(code);

                SpeechUtil.speak("设置成功");

                mActivity.goBack(mActivity);
            }

            @Override
            public String getPromptText() {
                return "发音角色选择界面";
            }

            @Override
            public void fillListView(List<ListItem> list) {
                for(int idx = 0; idx < voiceCodes.length; ++idx){
                    final String code = voiceCodes[idx];
                    final String name = voiceNames[idx];

                    list.add(new CmdListItem(idx, name){
                        @JSONField(serialize = false)
                        @Override
                        protected String getSpeakString() {
                            SpeechUtil.speakIfEnabled(" ");

                            final boolean serialNumReport = SpeechHelper.getInstance().isSerialNumReportEnabled();
                            final boolean serialNumFirst = SpeechHelper.getInstance().isSerialNumFirst();
                            final String total = String.format(mActivity.getResources().getString(R.string.clv_serial_num_report), mActivity.listView.getSelectedPosition() + 1, ((CommonListAdapter) mActivity.listView.getAdapter()).getCount());
                            final boolean report = (!notToReportSerialNum() && serialNumReport);
                            final String reportMode = mActivity.getResources().getString(R.string.num_report_mode_auto);
                            final String text = report ? (serialNumFirst ? total.concat(reportMode).concat(name) : reportMode.concat(name).concat(total)) : name;

                            speakWithParams(code, null, null, null, null, text);

                            return null;
                        }

                        @Override
                        public boolean isClickable() {
                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * Speaks a blank text with no tags through the tagged path. It runs on every list fill and
     * whenever a value dialog is dismissed.
     */
    private void announceSettingsHint(){
        SpeechHelper.getInstance().speakWithTags("", " ", 2, null);
    }

    @Override
    public void onCmdItemClicked(CmdListItem listItem) {
        // The ids match the rows added in fillListView: 0 is role, 1 speed, 2 volume, 3 pitch and
        // 4 emotion.
        switch (listItem.cmdStrId){
            case 0:
                showRoleMenu();
                break;
            case 1:
            {
                // Speed range is 1 to 25. The current value is parsed back from cmdDes, which
                // fillListView fills with the number. onPreview only previews the value; the
                // callback stores it and refreshes the list.
                ValueSelectDialog dialog = new ValueSelectDialog(mActivity, "请设置发音速度，当前发音速度为" + listItem.cmdDes, 1, 25, Integer.valueOf(listItem.cmdDes), i -> {
                    settings.setBdSpeed(i);

                    SpeechUtil.speak("设置成功");

                    refreshListView();
                }){
                    @Override
                    protected void onPreview(String value) {
                        // Previews only the new speed; the other parameters come from settings,
                        // and the spoken sentence begins with the value.
                        speakWithParams(null, value, null, null, null, null);
                    }
                };

                // Dismissing the dialog, whether by choosing or by cancelling, plays the hint
                // again.
                dialog.setOnDismissListener(dialog1 -> announceSettingsHint());
                dialog.show();

                break;
            }
            case 2:
            {
                // Volume ranges from 1 to 10. Its start value is parsed from cmdDes as for speed,
                // so cmdDes must hold a plain number, which fillListView provides.
                ValueSelectDialog dialog = new ValueSelectDialog(mActivity, "请设置读屏音量，当前读屏音量为" + listItem.cmdDes, 1, 10, Integer.valueOf(listItem.cmdDes), i -> {
                    settings.setBdVolume(i);

                    SpeechUtil.speak("设置成功");

                    refreshListView();
                }){
                    @Override
                    protected void onPreview(String value) {
                        speakWithParams(null, null, value, null, null, null);
                    }
                };

                dialog.setOnDismissListener(dialog1 -> announceSettingsHint());
                dialog.show();
                break;
            }
            case 3:
            {
                // Pitch uses the same 1 to 10 range and the same preview-then-store pattern.
                ValueSelectDialog dialog = new ValueSelectDialog(mActivity, "请设置读屏音调，当前读屏音调为" + listItem.cmdDes, 1, 10, Integer.valueOf(listItem.cmdDes), i -> {
                    settings.setBdPitch(i);

                    SpeechUtil.speak("设置成功");

                    refreshListView();
                }){
                    @Override
                    protected void onPreview(String value) {
                        speakWithParams(null, null, null, value, null, null);
                    }
                };

                dialog.setOnDismissListener(dialog1 -> announceSettingsHint());
                dialog.show();
                break;
            }
            case 4:
                showEmotionMenu();
                break;
            default:
                break;
        }
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // Runs on every fill, so the hint plays each time the list is rebuilt.
        announceSettingsHint();

        // Shown when the stored role matches none of voiceCodes.
        String label = "通用女声";

        String role = settings.getBdRole();

        for(int idx = 0; idx < voiceCodes.length; ++idx){
            if(TextUtils.equals(role, voiceCodes[idx])){
                label = voiceNames[idx];
                break;
            }
        }

        list.add(new CmdListItem(0, "发音角色", label));

        // For rows 1 to 3, cmdDes is the bare number, which onCmdItemClicked parses back as the
        // dialog's start value.
        list.add(new CmdListItem(1, "语速", String.valueOf(settings.getBdSpeed())));
        list.add(new CmdListItem(2, "音量", String.valueOf(settings.getBdVolume())));
        list.add(new CmdListItem(3, "语调", String.valueOf(settings.getBdPitch())));

        String emotion = settings.getBdEmotion();

        // Reset for the emotion lookup; a stored code found in no entry keeps this default label.
        label = "通用";

        for(int idx = 0; idx < emotionCodes.length; ++idx){
            if(TextUtils.equals(emotion, emotionCodes[idx])){
                label = emotionNames[idx];
                break;
            }
        }

        list.add(new CmdListItem(4, "情感风格", label));
    }
}
