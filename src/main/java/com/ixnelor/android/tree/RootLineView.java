/*
 * Row background that draws the tree's connectors: vertical lines for ancestor groups, full-height
 * lines for branches that pass through the row, and a curved bracket from the parent's column into
 * the item. bind stores the item, scale, compact flag and the frame view whose height sets where
 * ancestor lines stop, and onDraw recomputes all geometry on each draw. A row can hold a nested
 * RootLineView for an inline item, and drawAncestorLines walks that chain of child views in step
 * with the chain of previous options.
 */
package com.ixnelor.android.tree;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.ixnelor.android.option.OptionGroup;
import com.ixnelor.android.option.OptionItem;

import java.util.HashMap;
import java.util.Map;

public class RootLineView extends LinearLayout {

    public OptionItem item;
    private Paint paint;
    private float scale = 1.0f;
    private RootLineView childView;

    private View anchorView;
    private boolean compact = false;

    public RootLineView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /**
     * Also used by ItemFrameView. The initial width of 5 equals the cap that setScaledStrokeWidth
     * applies.
     */
    public static Paint createPaint(int color) {
        Paint r = new Paint();
        r.setAntiAlias(true);
        r.setDither(true);
        r.setStyle(Paint.Style.STROKE);
        r.setStrokeJoin(Paint.Join.ROUND);
        r.setStrokeCap(Paint.Cap.ROUND);
        r.setStrokeWidth(5);
        r.setColor(color);

        return r;
    }

    /**
     * For each OptionGroup level, draws a vertical line at that group's spacing. The line goes up
     * to the top when getNearestPrev is set and down to the bottom when getNearestNext is set. Then
     * it recurses through getPreviousOption.
     */
    private void drawAncestorLines(OptionItem parentItem, Canvas canvas, RootLineView childView) {
        if (parentItem instanceof OptionGroup) {
            int myCenterY = getHeight() / 2;
            // This is half the item's dpToPx size, the gap left around the row center when the
            // group is always-on and has no frame.
            int myWidth = parentItem.dpToPx(scale) / 2;
            int myLeft = parentItem.measureSpacing(getContext(), scale,compact);
            OptionItem param = ((OptionGroup) parentItem).getNearestPrev();
            if(param!=null){
                paint.setColor(param.getLineColor());

                // In all other cases the upward line stops at the top of the vertically centered
                // anchor view: a row 100 high with an anchor 60 high stops at 20.
                int lineEnd = (parentItem.isAlwaysOn() && !parentItem.isFrameShown()) ? myCenterY - myWidth : (getHeight() - childView.anchorView.getHeight()) / 2;
                canvas.drawLine(myLeft, lineEnd, myLeft, 0, paint);
            }



            param = ((OptionGroup) parentItem).getNearestNext();
            if (param != null) {
                paint.setColor(param.getLineColor());


                // This mirrors the upward line: it runs down to the row bottom, starting at 80 in
                // the 100/60 example.
                canvas.drawLine(myLeft,  ((parentItem.isAlwaysOn() && !parentItem.isFrameShown()) ? myCenterY + myWidth : (getHeight() + childView.anchorView.getHeight()) / 2), myLeft, getHeight(), paint);


            }
            if (parentItem instanceof OptionGroup) {
                param = ((OptionGroup) parentItem).getPreviousOption();
                if (param != null) {
                    // Recurses one ancestor level up while also stepping into the nested child
                    // view, so each level measures against its own anchor. The next level reads
                    // anchorView from that child.
                    drawAncestorLines(param, canvas, childView.childView);
                }
            }
        }
    }

    /**
     * Scales the base width of 5 and clamps it to 1..5 px. Scale 0.5 gives 2 (2.5 truncated), 0.1
     * gives 1, and 3 gives 5.
     */
    public static void setScaledStrokeWidth(Paint paint, float scale) {
        int width = (int) (scale * 5);
        if (width < 1) width = 1;
        paint.setStrokeWidth(width > 5 ? 5 : width);
    }

    private void ensurePaint() {
        if (paint == null) {
            paint = createPaint(item.getLineColor());
        }
    }

    /**
     * Detaches the inline row added by setChildItemView so a recycled row does not show the
     * previous item's nested row.
     */
    public void removeChildView() {
        if (childView != null) {
            removeView(childView);
        }
    }

    /**
     * The adapter passes the row's frame view as anchorView, and drawAncestorLines uses its
     * height.
     */
    public void bind(OptionItem item, float scale, boolean compact, View anchorView) {
        this.anchorView = anchorView;
        this.item = item;
        this.scale = scale;
        this.compact = compact;

        ensurePaint();

        paint.setColor(this.item.getLineColor());

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Only focusable items get the bracket or stub leading into their own column.
        boolean drawSelfBracket = item.isFocusable();

        ensurePaint();
        setScaledStrokeWidth(paint, scale);

        paint.setColor(this.item.getLineColor());
        OptionGroup parentGroup = item.getStyle();


        // Checked items skip every connector except the short horizontal stub in the else branch
        // below.
        if (!item.isChecked()) {
            drawAncestorLines(item, canvas, this);
        }

        paint.setColor(this.item.getLineColor());
        // When the delegate is the style group and that root is hidden, nothing more is drawn.
        if (item.getDelegate() == parentGroup && parentGroup.isRootHidden()) {
            return;
        }

        OptionItem param = item.getDelegate();
        if (param != null) {
            if (!item.isChecked()) {
                // for each value keep the key whose order is closest to this item
                Map<OptionItem, OptionItem> map = new HashMap<>();
                // The pairs are inverted so values become keys. With this item at order 5 and keys
                // of order 2 and 7 sharing a value, the deltas are 3 and 2, so the order-7 key is
                // kept.
                for (Map.Entry<OptionItem, OptionItem> ee : item.getChildMap().entrySet()) {
                    OptionItem item2 = map.get(ee.getValue());
                    if (item2 == null) {
                        map.put(ee.getValue(), ee.getKey());
                    } else {
                        int newDelta = Math.abs(ee.getKey().getOrder() - item.getOrder());
                        int oldDelta = Math.abs(item2.getOrder() - item.getOrder());
                        if (newDelta < oldDelta) {
                            map.put(ee.getValue(), ee.getKey());
                        }
                    }
                }

                // Each kept pair draws one full-height line at the column of the value side,
                // colored by the kept key, and skips the hidden root's column.
                for (Map.Entry<OptionItem, OptionItem> ee : map.entrySet()) {
                    if (ee.getKey() == parentGroup && parentGroup.isRootHidden()) continue;
                    int myLeft = ee.getKey().measureSpacing(getContext(), scale, compact);
                    int myBottom = getHeight();
                    paint.setColor(ee.getValue().getLineColor());

                    canvas.drawLine(myLeft, myBottom, myLeft, 0, paint);
                }

                paint.setColor(this.item.getLineColor());

                if (drawSelfBracket) {
                    int mLeft = param.measureSpacing(getContext(), scale, compact);
                    // t is the item's own indent and tt is where the horizontal arm ends. Unframed
                    // items extend 20 scaled px further, so at scale 1 an indent of 80 ends at
                    // 100.
                    int t = item.measureWidth(getContext(), scale,compact);
                    int tt;
                    if (item.isFrameShown()) {
                        tt = t;
                    } else {
                        tt = t + (int) (20 * scale);
                    }

                    // The curve radius is the horizontal gap, capped at 30*scale and then at half
                    // the row height. With mLeft 40, tt 100, scale 1 and height 50, it goes 60,
                    // then 30, then 25.
                    int delta = tt - mLeft;
                    int maxDelta = (int) (60 * scale / 2);
                    if (delta >= maxDelta) delta = maxDelta;
                    if (delta > getHeight() / 2) delta = getHeight() / 2;
                    float drawY = getHeight() / 2 - delta;
                    int sy = 0;
                    // When the next item sorts after this one, the leg rises from the bottom edge
                    // and the curve starts below center. getNext must be non-null here.
                    if (this.item.getOrder() < this.item.getNext().getOrder()) {
                        sy = getHeight();
                        drawY = getHeight() / 2 + delta;
                    }

                    canvas.drawLine(mLeft, sy, mLeft, drawY, paint);

                    Path path = new Path(); //创建 Path
                    path.moveTo(mLeft, drawY);
                    // A quadratic curve with its control point at the corner (mLeft, center)
                    // rounds the turn from the vertical leg into the horizontal arm.
                    path.quadTo(mLeft, getHeight() / 2, mLeft + delta, getHeight() / 2);
                    canvas.drawPath(path, paint);
                    canvas.drawLine(mLeft + delta, getHeight() / 2, tt, getHeight() / 2, paint);
                }
            } else {
                if (drawSelfBracket) {
                    int w;
                    // The stub runs from the left edge to the item's scaleSize width at
                    // mid-height, the same width the adapter uses as the frame indent for checked
                    // items.
                    w = item.scaleSize(scale, compact);
                    canvas.drawLine(0, getHeight() / 2, w, getHeight() / 2, paint);
                }
            }
        }
    }

    /**
     * Adds an inline item's row inside this one at full height and keeps it, so drawAncestorLines
     * can descend into it.
     */
    public void setChildItemView(RootLineView parentItemView) {
        addView(parentItemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        childView = parentItemView;
    }

    public RootLineView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
    }

    public RootLineView(Context context) {
        super(context);
        setWillNotDraw(false);
    }
}
