/*
 * Base class for lock-screen list entries, supplying shared appearance, ordering, visibility and
 * thread plumbing. Each entry takes its context and preferences from the lock-screen service at
 * construction and is ordered by weight. An entry is hidden when its EntityKey preference is zero
 * or less. Background work goes through htHandler on the HandlerThread given by setHt, while
 * refreshLockScreen goes back through handler to redraw.
 */
package com.elvator.lockscreen.entity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.HandlerThread;
import android.preference.PreferenceManager;

import com.elvator.common.ListItem;
import com.elvator.common.view.ListItemView;
import com.elvator.lockscreen.LockScreenHiddenActivity;
import com.elvator.lockscreen.LockScreenService;
import com.elvator.lockscreen.R;

/**
 * 锁屏入口实体
 */
public abstract class Entity extends ListItem implements IEntity {
    /**
     * Field initializers run before subclass instance initializers, so subclasses may use context
     * when setting displayText.
     */
    final Context context = LockScreenService.getInstance();
    protected SharedPreferences preference = PreferenceManager
            .getDefaultSharedPreferences(context);

    protected int weight;

    private ListItemView.Font titleFont;
    private ListItemView.Font desFont;
    private ColorDrawable bgColorDrawable;
    /**
     * Created on the constructing thread, so it posts to that thread's looper; refreshLockScreen
     * relies on it.
     */
    Handler handler = new Handler();

    private HandlerThread ht;

    protected String displayText;

    Handler htHandler;

    @Override
    public int compareTo(Object another) {
        if (another instanceof Entity) {
            // Weights are list indices from EntityManager, so the subtraction stays small. Weight
            // 2 against 5 gives -3, which places the first entry earlier.
            return getWeight() - ((Entity) another).getWeight();
        }
        return super.compareTo(another);
    }

    public void dispose() {

    }

    @Override
    public Drawable getBackground(Context context) {
        // Cached after the first call, so later calls ignore the passed context; the fonts below
        // follow the same pattern.
        if (bgColorDrawable == null) {
            bgColorDrawable = new ColorDrawable(context.getResources()
                    .getColor(R.color.common_list_item_bg_normal_2));
        }
        return bgColorDrawable;
    }

    @Override
    public ListItemView.Font getDesFont(Context context) {
        if (desFont == null) {
            float mSize = context.getResources().getDimensionPixelSize(
                    R.dimen.common_list_item_des_size_normal);
            int color = context.getResources().getColor(
                    R.color.common_list_item_des_color_normal_2);
            desFont = new ListItemView.Font(mSize, color);
        }
        return desFont;
    }

    public HandlerThread getHt() {
        return ht;
    }

    @Override
    protected String getItem() {
        return displayText;
    }

    @Override
    public String getSpeakString() {
        return getItem();
    }

    @Override
    public ListItemView.Font getTitleFont(Context context) {
        if (titleFont == null) {
            float mSize = context.getResources().getDimensionPixelSize(
                    R.dimen.common_list_item_title_size_normal);
            int color = context.getResources().getColor(
                    R.color.common_list_item_title_color_normal_2);
            titleFont = new ListItemView.Font(mSize, color);
        }
        return titleFont;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public boolean isPasswordProteced() {
        return true;
    }

    @Override
    public boolean isVisiable() {
        EntityKey[] keys = EntityKey.values();
        // The first key whose effect class equals the runtime class decides; classes with no key
        // are always visible.
        for (EntityKey key : keys) {
            if (key.getEffectClass().equals(getClass())) {
                // A stored 0 hides the entry and 1 shows it; an unset key falls back to the key's
                // default value.
                return preference.getInt(key.getSkey(),
                        key.getDefaultValue()) > 0;
            }
        }
        return true;
    }

    @Override
    public void notifyKeyChanged(String key) {
    }

    public void refreshLockScreen(String msg) {
        // msg is not used. The refresh is posted rather than run directly, so it executes on
        // handler's thread.
        handler.post(new Runnable() {
            public void run() {
                LockScreenService.refreshLockView();
            }
        });
    }

    public void setHt(HandlerThread ht) {
        this.ht = ht;
        // The thread must already be running so its looper exists; EntityManager starts it in its
        // constructor.
        htHandler = new Handler(ht.getLooper());
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    @Override
    public void start() {
    }

    public void startActivityFromEntry(Intent intent) {
        LockScreenHiddenActivity.launchInLockScreen(intent);
    }

    public void startActivityNoResultBackFromEntry(Intent intent) {
        LockScreenHiddenActivity.sendIntentInLockScreen(intent);
    }

    @Override
    public void stop() {

    }

    @Override
    public void OnItemClicked(Context context) {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

}
