/*
 * ListView that passes pinch gestures to a listener. Each touch event goes first to a
 * ScaleGestureDetector and then to normal list handling, so scrolling keeps working. Each scale
 * step reports the detector's factor since the last step. The listener's return value tells the
 * detector whether the step was consumed; if not, movement keeps accumulating into the next
 * factor.
 */
package com.ixnelor.android.tree;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ListView;

public class TreeListView extends ListView {

    private ScaleGestureDetector gestureDetector;

    /**
     * Must be set before the first pinch, because onScale calls it without a null check.
     */
    private OnScaleListener scaleListener;

    public void setOnSuofangListener(OnScaleListener listener) {
        scaleListener = listener;
    }

    public TreeListView(Context context) {
        super(context);

        initGestureDetector();
    }

    private void initGestureDetector() {
        gestureDetector = new ScaleGestureDetector(getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = detector.getScaleFactor();

                return scaleListener.onScale(scale);
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // Returning true lets the detector send onScale calls for this gesture.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        });
    }

    /*对表格进行事件监听*/
    @Override
    public boolean onTouchEvent(MotionEvent e) {

        gestureDetector.onTouchEvent(e);

        return super.onTouchEvent(e);
    }


    public interface OnScaleListener {
        boolean onScale(float v);
    }


    public TreeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initGestureDetector();
    }

    public TreeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initGestureDetector();
    }
}
