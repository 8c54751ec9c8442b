/*
 * Draws a dashed outline of a rounded rectangle over its full bounds, using a fixed gray, a 2 dp
 * stroke and 5 dp corners.
 */
package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DensityUtils;

public class DashPathView extends View {
    Paint paint = new Paint();
    Path path = new Path();
    RectF rect = new RectF();
    private int strokeWidth;
    private int cornerRadius;

    public DashPathView(Context context) {
        this(context, null);
    }

    public DashPathView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashPathView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.parseColor("#BDC0C2"));
        paint.setStyle(Paint.Style.STROKE);
        strokeWidth = DensityUtils.dpToPx(context, 2);
        cornerRadius = DensityUtils.dpToPx(context, 5);
        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        // Dashes are 15 px on and 15 px off, starting 5 px into the pattern; these are raw pixels,
        // not dp.
        DashPathEffect effect = new DashPathEffect(new float[]{15, 15}, 5);
        paint.setPathEffect(effect);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The rectangle covers the whole view. The stroke is centred on the path, so half its
        // width falls outside the edge.
        rect.set(0, 0, w, h);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The path is rebuilt from rect on each draw, so it follows the latest size.
        path.reset();
        path.addRoundRect(rect, cornerRadius, cornerRadius, Path.Direction.CW);
        canvas.drawPath(path, paint);
    }
}
