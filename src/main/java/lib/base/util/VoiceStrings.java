package lib.base.util;

import com.elvator.lockscreen.R;

public class VoiceStrings {
	public static final int list_item_voice_role = R.string.list_item_voice_role;
	public static final int list_item_voice_speed = R.string.list_item_voice_speed;
	public static final int list_item_voice_volume = R.string.list_item_voice_volume;
	public static final int list_item_voice_pitch = R.string.list_item_voice_pitch;
	public static final int list_item_voice_numberic = R.string.list_item_voice_numberic;
	public static final int list_item_voice_word = R.string.list_item_voice_word;
	public static final int list_item_voice_style = R.string.list_item_voice_style;
	public static final int list_item_voice_effect = R.string.list_item_voice_effect;
	public static final int list_item_voice_role_prompt = R.string.list_item_voice_role_prompt;
	public static final int list_item_voice_numberic_prompt = R.string.list_item_voice_numberic_prompt;
	public static final int list_item_voice_word_prompt = R.string.list_item_voice_word_prompt;
	public static final int list_item_voice_style_prompt = R.string.list_item_voice_style_prompt;
	public static final int list_item_voice_effect_prompt = R.string.list_item_voice_effect_prompt;
}
