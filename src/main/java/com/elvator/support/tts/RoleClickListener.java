/*
 * Opens the voice-role list for an IndependentVoiceSettingsPage. The page's mode decides which
 * VoiceType entries are offered, and each voice is marked available or not by whether the app is
 * up to date.
 */
package com.elvator.support.tts;

import com.elvator.lockscreen.R;
import com.elvator.support.ui.ListItem;

class RoleClickListener implements ListItem.OnClickListener {
    final IndependentVoiceSettingsPage page;

    RoleClickListener(IndependentVoiceSettingsPage page) {
        this.page = page;
    }

    @Override
    public void onClick(ListItem item) {
        // mode 2 lists the voices from index 18 on, the other modes the first 18
        boolean isEnglishMode = (page.mode == 2);
        VoiceType[] all = VoiceType.values();
        // English mode copies entries 18 to 25 into an 8-slot array; the other modes copy entries
        // 0 to 17.
        VoiceType[] modeVoices = (isEnglishMode ? new VoiceType[8] : new VoiceType[18]);

        boolean isUpToDate = VoiceType.isAppUpToDate(page.mActivity);

        for (int i = 0; i < all.length; ++i) {
            // Every VoiceType gets this flag, not only the listed ones. RoleSelectedListener later
            // reads it through getAvailable.
            all[i].setAvailable(isUpToDate);
            if (!isEnglishMode) {
                if (i < 18) {
                    modeVoices[i] = all[i];
                }
            } else {
                if (i >= 18) {
                    modeVoices[i - 18] = all[i];
                }
            }
        }

        page.mActivity.enter(new RoleListPage(this,
                page.mActivity, modeVoices,
                page.mActivity.getString(R.string.list_item_voice_role_prompt),
                new RoleSelectedListener(this, item), modeVoices, isUpToDate));
    }
}
