package com.elvator.lockscreen;

import android.view.KeyEvent;
import android.widget.TextView;

class Randomwalk_title$1 implements TextView.OnEditorActionListener {
    final Randomwalk_title activity;
    
    Randomwalk_title$1(Randomwalk_title arg0) {
        activity = arg0;
    }
    
    @Override
    public boolean onEditorAction(final TextView textView, final int n, final KeyEvent keyEvent) {
        // Actions 5 (next) and 6 (done) become a key-code-2 event, which onKeyUp treats as save.
        // Every action is reported as handled.
        switch (n) {
            default: {
                return true;
            }
            case 5:
            case 6: {
                activity.onKeyUp(n, new KeyEvent(2, 2));
                return true;
            }
        }
    }
}
