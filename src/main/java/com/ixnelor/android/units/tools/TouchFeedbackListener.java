/*
 * Halves the alpha of the view given to the constructor, which need not be the touched v, on a
 * press, and puts the saved value back on release or cancel.
 */
package com.ixnelor.android.units.tools;

import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a pressed state by dimming its view while a finger is down; release or cancel restores
 * the alpha it had. Returns false, so the view still gets the touch and its click.
 */
public class TouchFeedbackListener implements View.OnTouchListener {

    private final View view;
    private float alpha = 1f;

    public TouchFeedbackListener(View view) {
        this.view = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The current alpha is saved at each press, so a view already at 0.8 dims to 0.4
                // and returns to 0.8; moves and other pointers leave it as it is.
                alpha = view.getAlpha();
                view.setAlpha(alpha * 0.5f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                view.setAlpha(alpha);
                break;
        }
        return false;
    }
}
