/*
 * Shows the engine choices from VoiceEngineType and sends each to its own setup. That setup is a
 * settings page, a submenu, a list of installed engines, or an external activity whose result
 * opens the natural voice page. Row ids are enum ordinals, so a click maps back to the right
 * engine even though two rows are inserted out of order. Most choices store the engine type in the
 * shared TtsSettings when clicked, but the external-activity choice stores it only in
 * onActivityResult after a successful return.
 */
package com.elvator.support.tts;

import android.app.Activity;
import android.content.Intent;
import android.speech.tts.TextToSpeech;

import app.util.SpeechUtil;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;

import java.util.List;

public class VoiceSettingsListPage extends CommonListPage {
    private final TtsSettings settings;

    @Override
    public String getPromptText() {
        return "语音设置列表界面";
    }

    public VoiceSettingsListPage(final CommonListActivity activity, final TtsSettings settings) {
        super(activity);
        this.settings = settings;
    }

    /**
     * Row 0 opens the Chinese settings page with mode 1, and row 1 opens the English one with mode
     * 2.
     */
    private void showDoubleVoiceMenu() {
        mActivity.enter(new CommonListPage(mActivity) {
            @Override
            public void onCmdItemClicked(CmdListItem item) {
                IndependentVoiceSettingsPage page;
                switch (item.cmdStrId){
                    case 0:
                        page = new IndependentVoiceSettingsPage(mActivity, settings, 1);
                        mActivity.enter(page);
                        break;
                    case 1:
                        page = new IndependentVoiceSettingsPage(mActivity, settings, 2);
                        mActivity.enter(page);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public String getPromptText() {
                return "双语音发音设置界面";
            }

            @Override
            public void fillListView(List<ListItem> list) {
                list.add(new CmdListItem(0, "中文发音设置"));
                list.add(new CmdListItem(1, "英文发音设置"));
            }
        });
    }

    private void showEngineMenu(){
        // This TextToSpeech instance is made only to ask which engines are installed and is shut
        // down at once. A non-empty list is handed on to VoiceSettingsPage.
        TextToSpeech textToSpeech = new TextToSpeech(mActivity, null);
        List<TextToSpeech.EngineInfo> engineInfo = textToSpeech.getEngines();
        textToSpeech.shutdown();

        if (SpeechUtil.isEmpty(engineInfo)) {
            SpeechUtil.speakIfEnabled("您手机上未安装语音库");
        }
        else{
            mActivity.enter(new VoiceSettingsPage(mActivity, settings, engineInfo));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Acts only when this page is on top, the result is OK and the request code matches the
        // 120 used at launch. The returned intent carries the role and emotion extras that
        // NaturalVoiceSettingPage reads.
        if(mActivity.getCurrentPage() == this && resultCode == Activity.RESULT_OK && requestCode == 120){
            settings.setEngineType(VoiceEngineType.ByteDanceVoice);

            mActivity.enter(new NaturalVoiceSettingPage(mActivity, settings, intent));
        }
    }

    @Override
    public void onCmdItemClicked(CmdListItem listItem) {
        // cmdStrId is the enum ordinal set in fillListView, not the row's position.
        final VoiceEngineType engine = VoiceEngineType.values()[listItem.cmdStrId];

        switch (engine){
            case SingleVoice:
                settings.setEngineType(engine);

                mActivity.enter(new IndependentVoiceSettingsPage(mActivity, settings));
                break;
            case DoubleVoice:
                settings.setEngineType(engine);

                showDoubleVoiceMenu();
                break;
            case Off:
            case FollowDMVoice:
                settings.setEngineType(engine);

                SpeechUtil.speak("设置成功");

                mActivity.goBack(mActivity);
                break;
            case ThirdVoice:
                // This choice leaves the engine type unchanged here.
                showEngineMenu();
                break;
            case ByteDanceVoice:
                // The engine type is not stored yet; onActivityResult does that on success. A
                // launch failure, such as a missing target activity, is caught and a message is
                // spoken instead.
                try{
                    Intent intent = new Intent();

                    intent.setClassName("com.elvator.phoneapp", "com.bytedance.tts.ByteDanceTtsActivity");

                    mActivity.startActivityForResult(intent, 120);
                } catch (Exception e){
                    e.printStackTrace();

                    SpeechUtil.speak("请安装最新版晨光安卓后再试！");
                }
                break;
            case VivoVoice:
                // Starts as true, so any failure reading the user info leaves the feature blocked.
                boolean charityEdition = true;

                try{
                    charityEdition = SpeechHelper.getInstance().getUserInfo().isCharityEdition();
                }
                catch (Exception e){

                }

                if(!charityEdition){
                    settings.setEngineType(engine);

                    mActivity.enter(new OnlineVoiceSettingPage(mActivity, settings));
                }
                else{
                    SpeechHelper.getInstance().speak("该功能公益版用户暂不支持，如需使用此功能，请直接拨打4000123456购买正式版。");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void fillListView(List<ListItem> list) {
        VoiceEngineType[] engineTypes = VoiceEngineType.values();

        for (int i = 0; i < engineTypes.length; i++) {
            final VoiceEngineType engineType = engineTypes[i];

            // The shared-process choice is listed only when remote is enabled, and the last choice
            // only in strict mode.
            if(engineType == VoiceEngineType.Off){
                if(!settings.isRemoteEnabled()){
                    continue;
                }
            }

            if(engineType == VoiceEngineType.VivoVoice){
                if(!settings.isStrictMode()){
                    continue;
                }
            }

            // These two are inserted at fixed positions. If the list starts empty, the first four
            // choices, and perhaps the shared one, are already present when the first of these
            // arrives, so index 2 makes it third. The second then goes to index 3, right after it.
            if (engineType == VoiceEngineType.ByteDanceVoice || engineType == VoiceEngineType.VivoVoice) {
                list.add(engineType == VoiceEngineType.ByteDanceVoice ? 2 : 3, new CmdListItem(i, engineTypes[i].getLabel()){
                    @Override
                    @JSONField(serialize = false)
                    public String getDetailedIntro() {
                        return engineType.getDescription();
                    }
                });
            }
            else{
                list.add(new CmdListItem(i, engineTypes[i].getLabel()){
                    @Override
                    @JSONField(serialize = false)
                    public String getDetailedIntro() {
                        return engineType.getDescription();
                    }
                });
            }
        }
    }
}
