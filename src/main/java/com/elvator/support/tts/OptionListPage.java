package com.elvator.support.tts;

import com.elvator.common.ListItem;
import com.elvator.support.ui.ActionListItem;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.ListPage;

import java.util.List;

/**
 * Generic picker over ModeOption values. Each item speaks option.toSpeechTag(), so the label is
 * heard with that option applied.
 */
public class OptionListPage extends ListPage {
    private final ModeOption[] options;
    private final String title;

    public OptionListPage(CommonListActivity activity,
                          ModeOption[] options,
                          String title,
                          ListPage.Callback callback
    ) {
        super(activity, callback);
        this.options = options;
        this.title = title;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        for (final ModeOption option : options) {
            list.add(new ActionListItem(option.getLabel(), new ActionListItem.OnClickListener() {
                @Override
                public void onClick(ActionListItem item) {
                    // Without a callback, a click does nothing and the page stays open. With one,
                    // the choice is reported before going back.
                    if (callback != null) {
                        callback.onSelected(option);

                        activity.back();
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
