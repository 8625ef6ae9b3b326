/*
 * Receives the voice chosen in RoleListPage, stores its code under the page's role key, and
 * updates the role item's description.
 */
package com.elvator.support.tts;

import app.util.SpeechUtil;

import com.elvator.support.ui.CommonListPage;
import com.elvator.support.ui.ListItem;

class RoleSelectedListener implements CommonListPage.OnSelectedListener {
    final RoleClickListener clickListener;
    final ListItem item;

    RoleSelectedListener(RoleClickListener clickListener, ListItem item) {
        this.clickListener = clickListener;
        this.item = item;
    }

    @Override
    public void onSelected(Object option) {
        if(option instanceof ModeOption) {
            int code = ((ModeOption)option).getCode();
            clickListener.page.role = VoiceType.findByCode(code);
            if(clickListener.page.role != null) {
                // An HD voice is refused when its available flag, set by RoleClickListener from
                // the up-to-date check, is false. In that case the stored key and the item
                // description stay unchanged.
                if (VoiceType.hasHdFlag(clickListener.page.role.getCode())) {
                    if (!clickListener.page.role.getAvailable()) {
                        SpeechUtil.speakIfEnabled("请安装最新版青禾安卓后再试!");
                        return;
                    }
                }

                // Slot 0 of keys is the role key for whichever mode the page was opened in.
                clickListener.page.settings.writeInt(clickListener.page.keys[0], clickListener.page.role.getCode());
                TtsSettingsHelper.applyDefaults(clickListener.page.settings);
                item.cmdDes = clickListener.page.role.getLabel();
                clickListener.page.refreshListView();
            }
        }
    }
}
