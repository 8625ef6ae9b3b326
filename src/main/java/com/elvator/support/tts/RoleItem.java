/*
 * A role list entry that, when its speech text is requested, speaks the voice's own label in that
 * voice. The label can be wrapped with the item's position in the list.
 */
package com.elvator.support.tts;

import android.content.res.Resources;

import app.util.SpeechUtil;

import com.alibaba.fastjson.annotation.JSONField;
import com.elvator.common.SpeechHelper;
import com.elvator.common.view.CommonListAdapter;
import com.elvator.lockscreen.R;
import com.elvator.support.ui.ListItem;

class RoleItem extends ListItem {
    final RoleListPage page;
    final VoiceType voice;

    RoleItem(RoleListPage page, String title, ListItem.OnClickListener listener, VoiceType voice) {
        super(title, listener);
        this.page = page;
        this.voice = voice;
    }

    @Override
    @JSONField(serialize=false)
    protected String getSpeakString() {
        // For an HD voice when the app is not up to date, a plain prompt string is returned
        // instead, and nothing is spoken here.
        if(VoiceType.hasHdFlag(voice.getCode()) && !page.upToDate) {
            return voice.getLabel() + ",请安装最新版青禾安卓后再试!";
        }

        SpeechUtil.speakIfEnabled(" ");

        boolean reportSerialNum = SpeechHelper.getInstance().isSerialNumReportEnabled();
        boolean serialNumFirst = SpeechHelper.getInstance().isSerialNumFirst();

        CommonListAdapter adapter = (CommonListAdapter) page.mActivity.listView.getAdapter();
        int count = adapter.getCount();
        Resources r = page.mActivity.getResources();
        // The position is one-based: the third row of 18 formats the values 3 and 18.
        String serialNum = String.format(r.getString(R.string.clv_serial_num_report), page.mActivity.listView.getSelectedPosition() + 1, count);
        // notToReportSerialNum() overrides the global serial-number setting for this item.
        reportSerialNum = (notToReportSerialNum() ? false : reportSerialNum);
        String numStr = r.getString(R.string.num_report_mode_auto);

        String roleLabel = voice.getLabel();
        if(reportSerialNum) {
            roleLabel = serialNumFirst ? (serialNum + numStr + roleLabel) :
                    (numStr + roleLabel + serialNum);
        }

        // The label is spoken here with a [m<code>] tag naming this voice, and null is returned
        // instead of text.
        SpeechHelper.getInstance().speakWithTags("[m"+voice.getCode()+"]", roleLabel, 2, null);
        return null;
    }
}
