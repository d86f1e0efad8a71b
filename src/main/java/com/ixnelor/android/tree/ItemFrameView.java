/*
 * A LinearLayout that draws a rounded outline just inside its own bounds, colored and sized from
 * the bound OptionItem and the zoom scale. The adapter calls bind for each row, and onDraw reads
 * the item again, so a color change shows on the next redraw. Every constructor calls
 * setWillNotDraw(false) because a LinearLayout otherwise skips onDraw.
 */
package com.ixnelor.android.tree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnelor.android.option.OptionItem;

/**
 * Draws a rounded frame in the item's getLineColor() color around its children. Nothing is drawn
 * unless the item is dirty and that color is nonzero.
 */
public class ItemFrameView extends LinearLayout {

    /**
     * Set by bind. onDraw reads it without a null check, so bind must run before the first draw.
     */
    private OptionItem item;
    private Paint paint;
    private float scale = 1.0f;

    public ItemFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    private void ensurePaint() {
        if (paint == null) {
            paint = RootLineView.createPaint(item.getLineColor());
        }
    }


    /**
     * When the frame is off, this returns before updating scale, but the item is still stored
     * because onDraw needs it.
     */
    public void bind(OptionItem item, float scale) {
        this.item = item;
        if (!item.isFrameShown()) return;
        this.scale = scale;
        ensurePaint();
        paint.setColor(this.item.getLineColor());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (!item.isFrameShown()) return;
        if (item.getLineColor() == 0) return;
        ensurePaint();

        RootLineView.setScaledStrokeWidth(paint, scale);
        paint.setColor(item.getLineColor());

        RectF rectF = new RectF();
        // Insetting by the stroke width keeps the stroke inside the view. At scale 1 the width is
        // 5, so a 200x100 view gets the rect (5,5,195,95).
        rectF.set(paint.getStrokeWidth(), paint.getStrokeWidth(), getWidth() - paint.getStrokeWidth(), getHeight() - paint.getStrokeWidth());

        // The corner radius follows the zoom: 20 at scale 1 and 10 at scale 0.5.
        float cornerSize = scale * 20;
        canvas.drawRoundRect(rectF, cornerSize, cornerSize, paint);
    }

    public ItemFrameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public ItemFrameView(Context context) {
        super(context);
        setWillNotDraw(false);
    }
}
