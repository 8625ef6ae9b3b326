/*
 * Shows eight speech settings (role, speed, volume, pitch, number reading, word pronunciation,
 * style and effect) for one of three key sets chosen by mode, and writes each change back to
 * TtsSettings. The constructor reads the stored codes into fields and builds one list item per
 * setting. A click does one of three things: it opens an OptionListPage of enum values, opens the
 * role list through RoleClickListener, or starts ClockSelectWidget for a number that comes back
 * through onActivityResult. Each change follows the same order: write the key, call
 * TtsSettingsHelper.applyDefaults, update the item's cmdDes, then refresh the list.
 * RoleClickListener and RoleSelectedListener reach into mode, keys, role and settings, so those
 * members stay package-visible.
 */
package com.elvator.support.tts;

import android.app.Activity;
import android.content.Intent;

import com.elvator.common.ListItem;
import com.elvator.weather.ClockSelectWidget;
import com.elvator.common.SpeechHelper;
import com.elvator.lockscreen.R;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;

import java.util.List;

public class IndependentVoiceSettingsPage extends CommonListPage {
    final TtsSettings settings;
    /**
     * 1 selects the cn keys, 2 the en keys, and any other value the default keys.
     * RoleClickListener also reads this field and treats 2 as the English voice list.
     */
    final int mode;
    /**
     * Eight keys in a fixed slot order: 0 role, 1 speed, 2 volume, 3 pitch, 4 number mode, 5 word
     * mode, 6 style, 7 effect. The listeners, onActivityResult and RoleSelectedListener (slot 0)
     * index into this array by position, so all three arrays built in the constructor must keep
     * the same order.
     */
    String[] keys;

    /**
     * Read once in the constructor to seed the item descriptions. Later changes made in
     * onActivityResult go to settings and the items, not to these fields.
     */
    private int speed;
    private int volume;
    private int pitch;
    /**
     * Package-visible because RoleSelectedListener replaces it when a voice is picked.
     */
    VoiceType role;
    private NumberReadMode numeric;
    private PronounceMode word;
    private VoiceStyle style;
    private VoiceEffect effect;

    /**
     * Each item's cmdDes holds the value currently shown. The listeners overwrite it after saving
     * and then refresh the list.
     */
    private final com.elvator.common.CmdListItem roleItem;
    private final com.elvator.common.CmdListItem numericItem;
    private final com.elvator.common.CmdListItem wordItem;
    private final com.elvator.common.CmdListItem styleItem;
    private final com.elvator.common.CmdListItem effectItem;
    private final com.elvator.common.CmdListItem speedItem;
    private final com.elvator.common.CmdListItem volumeItem;
    private final com.elvator.common.CmdListItem pitchItem;

    public IndependentVoiceSettingsPage(CommonListActivity activity, TtsSettings settings) {
        this(activity, settings, 0);
    }

    public IndependentVoiceSettingsPage(CommonListActivity activity, TtsSettings settings, int mode) {
        super(activity);
        this.settings = settings;
        this.mode = mode;

        // 根据模式选择对应的key
        if (mode == 1) {
            this.keys = new String[]{
                    settings.cnRoleKey,
                    settings.cnSpeedKey,
                    settings.cnVolumeKey,
                    settings.cnPitchKey,
                    settings.cnNumberKey,
                    settings.cnWordKey,
                    settings.cnStyleKey,
                    settings.cnEffectKey
            };
        } else if (mode == 2) {
            this.keys = new String[]{
                    settings.enRoleKey,
                    settings.enSpeedKey,
                    settings.enVolumeKey,
                    settings.enPitchKey,
                    settings.enNumberKey,
                    settings.enWordKey,
                    settings.enStyleKey,
                    settings.enEffectKey
            };
        } else {
            this.keys = new String[]{
                    settings.roleKey,
                    settings.speedKey,
                    settings.volumeKey,
                    settings.pitchKey,
                    settings.numberKey,
                    settings.wordKey,
                    settings.styleKey,
                    settings.effectKey
            };
        }

        // These are the defaults used when a key is unset: speed 4, volume 8, pitch 5, role code
        // 3, number and word mode 0, style 1, effect 0. The same numbers are repeated in the click
        // listeners and in onActivityResult, so changing a default means changing every copy.
        this.speed = settings.readInt(keys[1], 4);
        this.volume = settings.readInt(keys[2], 8);
        this.pitch = settings.readInt(keys[3], 5);
        this.role = VoiceType.findByCode(settings.readInt(keys[0], 3));
        // A null lookup result falls back to XIAOYAN so that role.getLabel() in the item setup has
        // a value. The four enum settings below follow the same pattern.
        if (this.role == null) {
            this.role = VoiceType.XIAOYAN;
        }
        this.numeric = NumberReadMode.fromCode(settings.readInt(keys[4], 0));
        if (numeric == null) {
            numeric = NumberReadMode.AUTO;
        }
        this.word = PronounceMode.fromCode(settings.readInt(keys[5], 0));
        if (word == null) {
            word = PronounceMode.AUTO;
        }
        // VoiceStyle.fromValue returns null for any code other than 0 or 1. For example, a stored
        // 5 falls back to AUTO, whose code is 1.
        this.style = VoiceStyle.fromValue(settings.readInt(keys[6], 1));
        if (style == null) {
            style = VoiceStyle.AUTO;
        }
        this.effect = VoiceEffect.fromCode(settings.readInt(keys[7], 0));
        if (effect == null) {
            effect = VoiceEffect.AUTO;
        }

        // The listener fields passed here are set by their field initializers, which Java runs
        // right after super(activity) and before this constructor body, so they are not null at
        // this point.
        roleItem = new com.elvator.support.ui.ListItem(mActivity.getString(R.string.list_item_voice_role), role.getLabel(), roleListener);
        numericItem = new com.elvator.support.ui.ListItem(mActivity.getString(R.string.list_item_voice_numberic), numeric.getLabel(), numericListener);
        wordItem = new com.elvator.support.ui.ListItem(mActivity.getString(R.string.list_item_voice_word), word.getLabel(), wordListener);
        styleItem = new com.elvator.support.ui.ListItem(mActivity.getString(R.string.list_item_voice_style), style.getLabel(), styleListener);
        effectItem = new com.elvator.support.ui.ListItem(mActivity.getString(R.string.list_item_voice_effect), effect.getLabel(), effectListener);
        // Numeric settings show their number as text; a stored speed of 4 displays as "4".
        speedItem = new com.elvator.support.ui.ListItem(mActivity.getString(R.string.list_item_voice_speed), String.valueOf(speed), speedListener);
        volumeItem = new com.elvator.support.ui.ListItem(mActivity.getString(R.string.list_item_voice_volume), String.valueOf(volume), volumeListener);
        pitchItem = new com.elvator.support.ui.ListItem(mActivity.getString(R.string.list_item_voice_pitch), String.valueOf(pitch), pitchListener);
    }

    /**
     * Role picking is handled by RoleClickListener, which gets this page so it can read mode and,
     * through RoleSelectedListener, write role.
     */
    com.elvator.support.ui.ListItem.OnClickListener roleListener = new RoleClickListener(this);

    com.elvator.support.ui.ListItem.OnClickListener speedListener = new com.elvator.support.ui.ListItem.OnClickListener() {
        @Override
        public void onClick(com.elvator.support.ui.ListItem item) {
            // Opens the one-selector number picker for speed over the range 0..10, starting at the
            // stored value. Request code 5 routes the result to the speed branch of
            // onActivityResult.
            Intent intent = new Intent(mActivity, ClockSelectWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 0);
            intent.putExtra("SpecialForVoiceSpeed", true);
            intent.putExtra("EndValue1", 10);
            intent.putExtra("CurrentValue1", settings.readInt(keys[1], 4));
            intent.putExtra("CounterPrompt1", ",请设置发音速度 ");
            intent.putExtra("NextValueWithLimit", true);
            mActivity.startActivityForResult(intent, 5);
        }
    };

    com.elvator.support.ui.ListItem.OnClickListener volumeListener = new com.elvator.support.ui.ListItem.OnClickListener() {
        @Override
        public void onClick(com.elvator.support.ui.ListItem item) {
            // Volume uses the range 1..10 and request code 4. Its lower bound of 1 differs from
            // the 0 used for speed.
            Intent intent = new Intent(mActivity, ClockSelectWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 1);
            intent.putExtra("EndValue1", 10);
            intent.putExtra("CurrentValue1", settings.readInt(keys[2], 8));
            intent.putExtra("CounterPrompt1", ",请设置发音音量 ");
            intent.putExtra("SpecialForVoiceVolume", true);
            intent.putExtra("NextValueWithLimit", true);
            mActivity.startActivityForResult(intent, 4);
        }
    };

    com.elvator.support.ui.ListItem.OnClickListener pitchListener = new com.elvator.support.ui.ListItem.OnClickListener() {
        @Override
        public void onClick(com.elvator.support.ui.ListItem item) {
            // Pitch uses the range 1..10 and request code 6. Each request code must match its case
            // in onActivityResult, otherwise the result falls into the default branch and is
            // ignored.
            Intent intent = new Intent(mActivity, ClockSelectWidget.class);
            intent.putExtra("Selectors", 1);
            intent.putExtra("StartValue1", 1);
            intent.putExtra("EndValue1", 10);
            intent.putExtra("CurrentValue1", settings.readInt(keys[3], 5));
            intent.putExtra("CounterPrompt1", ",请设置发音音调 ");
            intent.putExtra("SpecialForVoicePitch", true);
            intent.putExtra("NextValueWithLimit", true);
            mActivity.startActivityForResult(intent, 6);
        }
    };

    com.elvator.support.ui.ListItem.OnClickListener numericListener = new com.elvator.support.ui.ListItem.OnClickListener() {
        @Override
        public void onClick(com.elvator.support.ui.ListItem item) {
            // Offers every NumberReadMode as an option. The chosen option comes back as a
            // ModeOption, and its code is mapped through fromCode again before it is saved.
            mActivity.enter(new OptionListPage(mActivity, NumberReadMode.values(),
                    mActivity.getString(R.string.list_item_voice_numberic_prompt),
                    new OnSelectedListener() {
                        @Override
                        public void onSelected(Object option) {
                            // An option that is not a ModeOption, or a code that fromCode cannot
                            // map, leaves the stored key and the item description unchanged.
                            if(option instanceof ModeOption) {
                                int code = ((ModeOption)option).getCode();
                                numeric = NumberReadMode.fromCode(code);
                                if(numeric != null) {
                                    // Saves the enum's own code rather than the raw option code.
                                    // The two are equal here because fromCode found the entry by
                                    // that code.
                                    settings.writeInt(keys[4], numeric.getCode());
                                    TtsSettingsHelper.applyDefaults(settings);
                                    item.cmdDes = numeric.getLabel();
                                    refreshListView();
                                }
                            }
                        }
                    }));
        }
    };

    com.elvator.support.ui.ListItem.OnClickListener wordListener = new com.elvator.support.ui.ListItem.OnClickListener() {
        @Override
        public void onClick(com.elvator.support.ui.ListItem item) {
            // Same flow as the number-mode picker, for PronounceMode stored in slot 5.
            mActivity.enter(new OptionListPage(mActivity, PronounceMode.values(),
                    mActivity.getString(R.string.list_item_voice_word_prompt),
                    new OnSelectedListener() {
                        @Override
                        public void onSelected(Object option) {
                            if(option instanceof ModeOption) {
                                int code = ((ModeOption)option).getCode();
                                word = PronounceMode.fromCode(code);
                                if(word != null) {
                                    settings.writeInt(keys[5], word.getCode());
                                    TtsSettingsHelper.applyDefaults(settings);
                                    item.cmdDes = word.getLabel();
                                    refreshListView();
                                }
                            }
                        }
                    }));
        }
    };

    com.elvator.support.ui.ListItem.OnClickListener styleListener = new com.elvator.support.ui.ListItem.OnClickListener() {
        @Override
        public void onClick(com.elvator.support.ui.ListItem item) {
            // Same flow, for VoiceStyle stored in slot 6. The lookup goes through fromValue, which
            // is VoiceStyle's code lookup.
            mActivity.enter(new OptionListPage(mActivity, VoiceStyle.values(),
                    mActivity.getString(R.string.list_item_voice_style_prompt),
                    new OnSelectedListener() {
                        @Override
                        public void onSelected(Object option) {
                            if(option instanceof ModeOption) {
                                int code = ((ModeOption)option).getCode();
                                style = VoiceStyle.fromValue(code);
                                if(style != null) {
                                    settings.writeInt(keys[6], style.getCode());
                                    TtsSettingsHelper.applyDefaults(settings);
                                    item.cmdDes = style.getLabel();
                                    refreshListView();
                                }
                            }
                        }
                    }));
        }
    };

    com.elvator.support.ui.ListItem.OnClickListener effectListener = new com.elvator.support.ui.ListItem.OnClickListener() {
        @Override
        public void onClick(com.elvator.support.ui.ListItem item) {
            // Same flow, for VoiceEffect stored in slot 7.
            mActivity.enter(new OptionListPage(mActivity, VoiceEffect.values(),
                    mActivity.getString(R.string.list_item_voice_effect_prompt),
                    new OnSelectedListener() {
                        @Override
                        public void onSelected(Object option) {
                            if(option instanceof ModeOption) {
                                int code = ((ModeOption)option).getCode();
                                effect = VoiceEffect.fromCode(code);
                                if(effect != null) {
                                    settings.writeInt(keys[7], effect.getCode());
                                    TtsSettingsHelper.applyDefaults(settings);
                                    item.cmdDes = effect.getLabel();
                                    refreshListView();
                                }
                            }
                        }
                    }));
        }
    };

    @Override
    public String getPromptText() {
        return "独立语音设置";
    }

    @Override
    public void fillListView(List<ListItem> list) {
        // Items are added in the same order as the key slots: role, speed, volume and pitch, then
        // the four enum modes.
        list.add(roleItem);
        list.add(speedItem);
        list.add(volumeItem);
        list.add(pitchItem);
        list.add(numericItem);
        list.add(wordItem);
        list.add(styleItem);
        list.add(effectItem);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the results of the three number pickers started by the speed, volume and pitch
        // listeners, whose request codes are 5, 4 and 6.
        switch (requestCode) {
            case 4:
                if (resultCode == Activity.RESULT_OK) {
                    // data is read only on RESULT_OK. If the SelectResult1 extra is missing, the
                    // stored volume is used, so the write keeps the old value. This local volume
                    // shadows the field, which is left unchanged.
                    int volume = data.getIntExtra("SelectResult1", settings.readInt(keys[2], 8));
                    settings.writeInt(keys[2], volume);
                    TtsSettingsHelper.applyDefaults(settings);
                    SpeechHelper.getInstance().speak("音量设置成功");
                    // The description is read back from settings after the write instead of being
                    // taken from the local value.
                    volumeItem.cmdDes = String.valueOf(settings.readInt(keys[2], 8));
                    refreshListView();
                } else {
                    // Any result code other than RESULT_OK speaks a cancel message at once and
                    // stores nothing.
                    SpeechHelper.getInstance().speakNow("取消设置");
                }
                break;
            case 5:
                if (resultCode == Activity.RESULT_OK) {
                    // Speed follows the volume branch, using slot 1 and default 4.
                    int speed = data.getIntExtra("SelectResult1", settings.readInt(keys[1], 4));
                    settings.writeInt(keys[1], speed);
                    TtsSettingsHelper.applyDefaults(settings);
                    SpeechHelper.getInstance().speak("语速设置成功");
                    speedItem.cmdDes = String.valueOf(settings.readInt(keys[1], 4));
                    refreshListView();
                } else {
                    SpeechHelper.getInstance().speakNow("取消设置");
                }
                break;
            case 6:
                if (resultCode == Activity.RESULT_OK) {
                    // Pitch follows the same pattern, using slot 3 and default 5.
                    int pitch = data.getIntExtra("SelectResult1", settings.readInt(keys[3], 5));
                    settings.writeInt(keys[3], pitch);
                    TtsSettingsHelper.applyDefaults(settings);
                    SpeechHelper.getInstance().speak("音调设置成功");
                    pitchItem.cmdDes = String.valueOf(settings.readInt(keys[3], 5));
                    refreshListView();
                } else {
                    SpeechHelper.getInstance().speakNow("取消设置");
                }
                break;
            default:
                break;
        }
    }
}
