/*
 * An activity that builds TtsSettings for itself and opens a VoiceSettingsListPage over them as
 * its first page.
 */
package com.elvator.support.tts;

import android.os.Bundle;

import com.elvator.support.ui.CommonListActivity;

public class InVoiceSettingActivity extends CommonListActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TtsSettings settings = new TtsSettings(this);
		enter(new VoiceSettingsListPage(this, settings));
	}
}
