/*
 * An option list that shows one RoleItem for each given VoiceType. It keeps the up-to-date flag
 * that RoleItem checks before sampling HD voices.
 */
package com.elvator.support.tts;

import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;
import com.elvator.support.ui.ListItem;

import java.util.List;

class RoleListPage extends OptionListPage {
    final VoiceType[] roles;
    final boolean upToDate;

    RoleListPage(RoleClickListener clickListener,
                          CommonListActivity activity,
                          ModeOption[] options,
                          String title,
                          CommonListPage.OnSelectedListener listener,
                          VoiceType[] roles, boolean upToDate) {
        super(activity, options, title, listener);
        this.roles = roles;
        this.upToDate = upToDate;
    }

    @Override
    public void fillListView(List<com.elvator.common.ListItem> list) {
        // Rows come from roles, not from the options passed to the superclass. RoleClickListener
        // passes the same array for both.
        for(VoiceType voice : roles) {
            list.add(new RoleItem(this, voice.getLabel(), (ListItem it)-> {
                CommonListPage.OnSelectedListener c = RoleListPage.this.listener;
                // With no selection listener, a click does nothing and the page stays open. With
                // one, the listener runs before the page goes back.
                if(c != null) {
                    c.onSelected(voice);
                    mActivity.goBack(mActivity);
                }
            }, voice));
        }
    }
}
