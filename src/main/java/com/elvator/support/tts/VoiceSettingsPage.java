/*
 * Lets the user pick a system TTS engine and set its speed, volume and pitch, playing each choice
 * aloud as a preview. fillListView shows four command items, and their cmdStrId values 0 to 3
 * select a branch in onCmdItemClicked. Id 0 opens a sub-page listing the engines. Ids 1 to 3 open
 * a ValueSelectDialog whose previews go through speakSample and whose final value goes to the
 * matching TtsSettings setter, followed by a list refresh.
 */
package com.elvator.support.tts;

import android.speech.tts.TextToSpeech;
import android.text.TextUtils;

import app.util.SpeechUtil;
import lib.base.util.dialog.ValueSelectDialog;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.ListItem;
import com.elvator.common.SpeechHelper;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;

import java.util.List;

public class VoiceSettingsPage extends CommonListPage {
    private final TtsSettings settings;
    /**
     * The engines as supplied by the caller. Their index order is what identifies an engine in the
     * selection sub-page.
     */
    private final List<TextToSpeech.EngineInfo> engines;

    public VoiceSettingsPage(CommonListActivity activity, TtsSettings settings, List<TextToSpeech.EngineInfo> engines) {
        super(activity);
        this.settings = settings;
        this.engines = engines;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // Shows the engine's readable label when the stored package matches one of the engines.
        // With no match, the package name itself is shown.
        String enginePackage = settings.getEnginePackage();
        for (int i = 0; i < engines.size(); ++i) {
            TextToSpeech.EngineInfo engine = engines.get(i);
            if (TextUtils.equals(engine.name, enginePackage)) {
                enginePackage = engine.label;
                break;
            }
        }

        // The ids 0 to 3 given here are the cases handled in onCmdItemClicked. For ids 1 to 3,
        // cmdDes must stay a plain integer so Integer.valueOf can parse it there.
        list.add(new com.elvator.common.CmdListItem(0, "发音角色", enginePackage));
        list.add(new com.elvator.common.CmdListItem(1, "发音速度", String.valueOf(settings.getEngineSpeed())));
        list.add(new com.elvator.common.CmdListItem(2, "读屏音量", String.valueOf(settings.getEngineVolume())));
        list.add(new com.elvator.common.CmdListItem(3, "读屏音调", String.valueOf(settings.getEnginePitch())));
    }

    /**
     * Builds a tagged sample for an engine and speaks it. Empty arguments fall back to the stored
     * engine, speed, volume and pitch, and an empty text falls back to a default sentence. For
     * example, speakSample(null, "7", null, null, null) with stored volume 8 and pitch 5 speaks
     * "[s7][v8][t5]7，" followed by the default sentence.
     */
    private void speakSample(String engine, String speed, String volume, String pitch, String text) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(engine)) {
            engine = settings.getEnginePackage();
        }
        // the last value given by the caller is spoken before the text
        String changed;
        // changed is set to null only in this branch; a non-empty volume or pitch below still
        // replaces it.
        if (TextUtils.isEmpty(speed)) {
            speed = String.valueOf(settings.getEngineSpeed());
            changed = null;
        } else {
            changed = speed;
        }
        if (TextUtils.isEmpty(volume)) {
            volume = String.valueOf(settings.getEngineVolume());
        } else {
            changed = volume;
        }
        if (TextUtils.isEmpty(pitch)) {
            pitch = String.valueOf(settings.getEnginePitch());
        } else {
            changed = pitch;
        }
        if (TextUtils.isEmpty(text)) {
            text = "这是一段语音测试！";
        }
        // The tags are written in the order speed, volume, pitch, ahead of the spoken value and
        // the text.
        sb.append("[s").append(speed).append("]").
                append("[v").append(volume).append("]").
                append("[t").append(pitch).append("]");
        if (changed != null) {
            sb.append(changed).append("，");
        }
        sb.append(text);

        // 0x02 is the same flag value RoleItem passes to speakWithTags.
        SpeechHelper.getInstance().speakWithEngine(engine, sb.toString(), 0x02, null);
    }

    @Override
    public void onCmdItemClicked(com.elvator.common.CmdListItem listItem) {
        switch (listItem.cmdStrId) {
            case 0: {
                // Engine choice is an anonymous sub-page that lists each engine by its label and
                // saves the chosen package as a ThirdVoice engine.
                mActivity.enter(new CommonListPage(mActivity) {
                    @Override
                    public void onCmdItemClicked(com.elvator.common.CmdListItem item) {
                        // cmdStrId is the index into engines set in fillListView below, so engines
                        // must keep its order between filling and clicking.
                        TextToSpeech.EngineInfo engine = engines.get(item.cmdStrId);
                        // saveEngine stores engine.name, the package that fillListView later
                        // matches against getEnginePackage.
                        settings.saveEngine(VoiceEngineType.ThirdVoice, engine.name);
                        SpeechUtil.speak("设置成功");
                        mActivity.goBack(mActivity);
                    }

                    @Override
                    public void fillListView(List<ListItem> list) {
                        for (int i = 0; i < engines.size(); i++) {
                            TextToSpeech.EngineInfo engine = engines.get(i);
                            list.add(new com.elvator.common.CmdListItem(i, engine.label) {
                                @Override
                                @JSONField(serialize = false)
                                protected String getSpeakString() {
                                    // Announcing an item plays a sample in that engine, speaking
                                    // its label with the stored speed, volume and pitch. An empty
                                    // string is returned in place of text.
                                    speakSample(engine.name, null, null, null, engine.label);
                                    return "";
                                }

                                @Override
                                public boolean isClickable() {
                                    return false;
                                }
                            });
                        }
                    }

                    @Override
                    public String getPromptText() {
                        return "语音库选择界面，请选择要使用的语音库";
                    }
                });
            }
            break;
            case 1: {
                // Integer.valueOf needs cmdDes to be the number set in fillListView, or it throws
                // NumberFormatException. Speed ranges from 0 to settings.getDefaultLimit().
                ValueSelectDialog dlg = new ValueSelectDialog(mActivity, "请设置发音速度，当前发音速度为" + listItem.cmdDes, 0,
                        settings.getDefaultLimit(), Integer.valueOf(listItem.cmdDes), new ValueSelectDialog.OnValueSelectedListener() {
                    @Override
                    public void onValueSelected(int value) {
                        settings.setEngineSpeed(value);
                        SpeechUtil.speak("设置成功");
                        refreshListView();
                    }
                }) {
                    @Override
                    protected void onPreview(String text) {
                        // The dialog's preview text becomes the speed argument, so it is used both
                        // as the [s] tag value and as the spoken number.
                        speakSample(null, text, null, null, null);
                    }
                };
                dlg.show();
            }
            break;
            case 2: {
                // Volume uses the range 1..10 and pitch below uses 0..10. Both parse cmdDes the
                // same way case 1 does.
                ValueSelectDialog dlg = new ValueSelectDialog(mActivity, "请设置读屏音量，当前读屏音量为" + listItem.cmdDes, 1,
                        10, Integer.valueOf(listItem.cmdDes), new ValueSelectDialog.OnValueSelectedListener() {
                    @Override
                    public void onValueSelected(int value) {
                        settings.setEngineVolume(value);
                        SpeechUtil.speak("设置成功");
                        refreshListView();
                    }
                }) {
                    @Override
                    protected void onPreview(String text) {
                        // The preview passes the candidate as volume only and keeps the stored
                        // speed and pitch.
                        speakSample(null, null, text, null, null);
                    }
                };
                dlg.show();
            }
            break;
            case 3: {
                ValueSelectDialog dlg = new ValueSelectDialog(mActivity, "请设置读屏音调，当前读屏音调为" + listItem.cmdDes, 0,
                        10, Integer.valueOf(listItem.cmdDes), new ValueSelectDialog.OnValueSelectedListener() {
                    @Override
                    public void onValueSelected(int value) {
                        settings.setEnginePitch(value);
                        SpeechUtil.speak("设置成功");
                        refreshListView();
                    }
                }) {
                    @Override
                    protected void onPreview(String text) {
                        speakSample(null, null, null, text, null);
                    }
                };
                dlg.show();
            }
            break;
            default: {
            }
            break;
        }
    }

    @Override
    public String getPromptText() {
        return "语音设置界面";
    }
}
