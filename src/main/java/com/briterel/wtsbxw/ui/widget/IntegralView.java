package com.briterel.wtsbxw.ui.widget;

import com.briterel.wtsbxw.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;


public class IntegralView extends LinearLayout {

    private Paint paint;
    private Path path = new Path();
    private int height;

    public IntegralView(Context context) {
        this(context, null);
    }

    public IntegralView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IntegralView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.IntegralView, defStyleAttr, 0);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#FF7200"));
        setWillNotDraw(false);
        typedArray.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        height = getMeasuredHeight();
        setMeasuredDimension(getMeasuredWidth(),(int) (height*1.6));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        path.reset();
        path.moveTo(height - dpToPx(6), height);
        path.lineTo(height + dpToPx(1), height);
        path.lineTo(height / 2 - dpToPx(3), (float) (height * 1.4));
        path.close();
        canvas.drawPath(path, paint);
    }
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, getContext().getResources().getDisplayMetrics());
    }

}
