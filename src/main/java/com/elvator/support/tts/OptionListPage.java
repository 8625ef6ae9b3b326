/*
 * Shows a list of ModeOption values by label and hands the chosen one to the listener given to the
 * constructor. Focusing a row speaks that option's speech tag instead of its plain label, so each
 * choice is previewed as it is read.
 */
package com.elvator.support.tts;

import com.elvator.common.ListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;

import java.util.List;

public class OptionListPage extends CommonListPage {
    private final ModeOption[] options;
    private final String title;

    public OptionListPage(CommonListActivity activity,
                          ModeOption[] options,
                          String title,
                          CommonListPage.OnSelectedListener listener
    ) {
        super(activity, listener);
        this.options = options;
        this.title = title;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        for (final ModeOption option : options) {
            list.add(new com.elvator.support.ui.ListItem(option.getLabel(), new com.elvator.support.ui.ListItem.OnClickListener() {
                @Override
                public void onClick(com.elvator.support.ui.ListItem item) {
                    // With no listener a click does nothing and the page stays open; otherwise the
                    // page closes only after the listener has run.
                    if (listener != null) {
                        listener.onSelected(option);

                        mActivity.goBack(mActivity);
                    }
                }
            }){
                @Override
                protected String getSpeakString() {
                    return option.toSpeechTag();
                }
            });
        }
    }

    @Override
    public String getPromptText() {
        return title;
    }
}
