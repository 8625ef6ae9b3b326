package com.elvator.lockscreen;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class RandomWalkEditorListener implements TextView.OnEditorActionListener {
    final Randomwalk_title activity;
    
    RandomWalkEditorListener(Randomwalk_title activity) {
        this.activity = activity;
    }
    
    @Override
    public boolean onEditorAction(final TextView textView, final int actionId, final KeyEvent keyEvent) {
        // The next and done actions become a soft-right key event, which onKeyUp treats as save.
        // Every action is reported as handled.
        switch (actionId) {
            default: {
                return true;
            }
            case EditorInfo.IME_ACTION_NEXT:
            case EditorInfo.IME_ACTION_DONE: {
                activity.onKeyUp(actionId, new KeyEvent(KeyEvent.ACTION_MULTIPLE, KeyEvent.KEYCODE_SOFT_RIGHT));
                return true;
            }
        }
    }
}
