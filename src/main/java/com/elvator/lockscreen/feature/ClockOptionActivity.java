/*
 * Lock-screen list screen with two modes chosen by the "mode" extra: a menu to start a count-down
 * or count-up timer, or the list of due, unfinished schedules. Every choice hands off to a
 * component in the phone app package and then finishes this activity.
 */
package com.elvator.lockscreen.feature;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elvator.common.CmdListItem;
import com.elvator.common.ListItem;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListPage;

import java.util.List;

public class ClockOptionActivity extends CommonListActivity {
    /**
     * getDueSchedules returns null when nothing is due, which leaves the list empty.
     */
    private void showScheduleList() {
        enter(new CommonListPage(this) {

            @Override
            public String getPromptText() { return "日程提醒列表界面"; }

            @Override
            public void fillListView(List<ListItem> listItems) {
                List<ScheduleItem> schedules = ClockScheduleHelper.getDueSchedules(this.mActivity);
                if (schedules != null) {
                    listItems.addAll(schedules);
                }
            }

            @Override
            public void onItemClicked(ListItem item) {
                // The cast holds because fillListView adds only ScheduleItem entries to this page.
                ScheduleItem schedule = (ScheduleItem) item;
                Intent intent = new Intent();
                intent.setClassName("com.elvator.phoneapp", "com.elvator.clock.TimeSchedulesActivity");
                intent.putExtra("id", schedule.getScheduleId());
                // Opens the phone app's schedule screen on the chosen schedule by its id, then
                // closes this list.
                ClockOptionActivity.this.startActivity(intent);
                ClockOptionActivity.this.finish();
            }
        });
    }

    /**
     * Passing true shows the timer menu and false the schedule list; the activity is started
     * through the hidden lock-screen activity.
     */
    public static final void launch(Context context, boolean countdownMenu) {
        Intent intent = new Intent(context, ClockOptionActivity.class);
        intent.putExtra("mode", countdownMenu);
        LockScreenHiddenActivity.launchInLockScreen(intent);
    }

    private void showCountdownMenu() {
        enter(new CommonListPage(this) {

            @Override
            public String getPromptText() { return "选择计时方式"; }

            @Override
            public void fillListView(List<ListItem> listItems) {
                // The numbers 0 and 5 are passed unchanged as the "setType" extra to the phone
                // app's timer service.
                listItems.add(new CmdListItem(0, "倒计时"));
                listItems.add(new CmdListItem(5, "正计时"));
            }

            @Override
            public void onCmdItemClicked(CmdListItem option) {
                Intent countdownIntent = new Intent("com.elvator.dmvoice.countdown");
                countdownIntent.setPackage("com.elvator.phoneapp");
                countdownIntent.putExtra("setType", option.cmdStrId);
                ClockOptionActivity.this.startService(countdownIntent);
                ClockOptionActivity.this.finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra defaults to true, so the timer menu is shown.
        if (getIntent().getBooleanExtra("mode", true)) {
            showCountdownMenu();
        } else {
            showScheduleList();
        }
    }
}
