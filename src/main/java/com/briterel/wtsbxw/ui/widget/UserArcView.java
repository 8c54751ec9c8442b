/*
 * Paints a solid shape in the common colour: a rectangle over the top half and, below it, the
 * lower half of an oval that spans the full height. The oval is widened by 10 dp on each side, so
 * at mid-height it meets the rectangle outside the view bounds and its sides curve inward toward
 * the bottom.
 */
package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.briterel.wtsbxw.R;

import unnamed.DensityUtils;

public class UserArcView extends View {
    RectF arcRect = new RectF();
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int arcInset;

    public UserArcView(Context context) {
        this(context,null);
    }

    public UserArcView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public UserArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(getResources().getColor(R.color.commonColor));
        arcInset = DensityUtils.dpToPx(context,10);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        arcRect.set(0,0, width, getHeight()/2);
        //绘制上半部分的矩形
        canvas.drawRect(arcRect, paint);

        arcRect.set(-arcInset,0, width + arcInset, getHeight());
        //绘制下面的弧形
        canvas.drawArc(arcRect, 0, 180, true, paint);

    }
}
