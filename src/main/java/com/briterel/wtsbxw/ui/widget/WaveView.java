/*
 * Draws a round button: a filled centre circle with a border and text, surrounded by rings that
 * move outward and fade as they near the edge. While the view is attached, invalidateTask redraws
 * it every animationDelay milliseconds, and each onDraw advances the shared ring offset by 3 px,
 * so the animation speed follows the redraw rate. onMeasure derives the square size, circle radius
 * and ring gap that onDraw relies on. A touch counts as a click only when both press and release
 * fall inside the centre circle.
 */
package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.briterel.wtsbxw.R;

public class WaveView extends View {

    private int strokeWidth;    //圆圈边框的宽度

    private Paint strokePaint;
    private int textSize;
    private Paint textPaint;
    private int fillColor;
    private View.OnClickListener clickListener;
    private Context context;
    private float downX;
    private float downY;
    private int lineColor;
    private int size;   //视图的尺寸（也就是宽高），长方形则选择小的
    private int gapSize;    //两条线之间的间距
    private int waveCount;  //线条数量
    private int circleRadius;   //里层填充圆圈的半径
    /**
     * Cleared for good once the offset first wraps below the circle radius; until then, rings
     * beyond the offset stay hidden so they appear one at a time.
     */
    private boolean fadeWaves = true;   //首轮扩散时只绘制已扩散出的线条
    private int offset; //整个线条起始位置的偏移量
    private Handler handler = new Handler();
    private String text;
    private int borderColor;

    /**
     * Reposts itself after each redraw until stopAnimation removes the pending posts;
     * postInvalidate also works off the main thread.
     */
    private Runnable invalidateTask = new Runnable() {
        @Override
        public void run() {
            postInvalidate();
            handler.postDelayed(invalidateTask, animationDelay);
        }
    };

    private int animationDelay;
    private int textColor;

    public WaveView(Context context) {
        this(context, null);

    }

    public WaveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WaveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes are read by position in the WaveView styleable array; the border colour
        // defaults to the fill colour, so without that attribute the border blends into the fill.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.WaveView);
        this.text = ta.getString(2);
        if (text == null) {
            text = "";
        }
        this.textColor = ta.getColor(3, Color.BLACK);
        this.textSize = ta.getDimensionPixelSize(4, 50);
        this.fillColor = ta.getColor(0, Color.WHITE);
        this.lineColor = ta.getColor(5, Color.BLACK);
        this.animationDelay = ta.getInt(6, 150);
        this.borderColor = ta.getColor(1, fillColor);
        ta.recycle();
        initPaints(context);
    }

    private void initPaints(Context context) {
        // Stored before the dp2px call below, which reads it.
        this.context = context;
        // Default of 400 dp, used when neither dimension is exact.
        this.size = dp2px(400F);
        this.strokeWidth = 4;

        this.strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStyle(Paint.Style.STROKE);

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStrokeCap(Paint.Cap.ROUND);
        // The text paint uses stroke style, so the text is drawn as outlines.
        textPaint.setStyle(Paint.Style.STROKE);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);


        waveCount = 3; //默认三条
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);//获取宽的尺寸
        int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);//获取高的尺寸

        if (widthSpecMode == MeasureSpec.EXACTLY) {//判断是否是精确值 match_parent 精准值
            size = widthSpecSize;
        }

        if (heightSpecMode == MeasureSpec.EXACTLY) {//判断是否是精确值 match_parent 精准值
            // The smaller exact side wins, which keeps the view square.
            size = Math.min(size, heightSpecSize);
        }

        // With size 400: radius 100, gap (200 - 100) / 3 = 33, and the rings start at offset 133.
        circleRadius = size / 4;
        gapSize = (size / 2 - circleRadius) / waveCount;
        offset = circleRadius + gapSize;

        setMeasuredDimension(size, size);//设置最终大小

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Moves the origin to the centre so every circle is drawn at 0,0.
        canvas.translate(size / 2, size / 2);   //平移
        strokePaint.setAlpha(255);
        strokePaint.setColor(fillColor);
        strokePaint.setStyle(Paint.Style.FILL);//设置填充色
        canvas.drawCircle(0, 0, circleRadius, strokePaint);

        strokePaint.setStrokeWidth(strokeWidth);//边框宽度
        strokePaint.setColor(borderColor);//边框颜色
        strokePaint.setStyle(Paint.Style.STROKE);//设置边框样式
        canvas.drawCircle(0, 0, circleRadius, strokePaint);

        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        int height = bounds.height();
        int width = bounds.width();
        // Roughly centres the text on the origin from its bounds, with the baseline half the text
        // height below the centre.
        canvas.drawText(text, -width/2,height/2,textPaint);

        offset += 3;
        // Keeps the offset within the half size: with size 400, 199 + 3 wraps to 2.
        offset = offset % (size / 2);
        if (offset < circleRadius) {
            fadeWaves = false;
        }
        //计算起始位置的偏移量矫正问题
        offset = adjustRadius(offset);
        strokePaint.setColor(lineColor);
        strokePaint.setStyle(Paint.Style.STROKE);
        for (int i = 0; i < waveCount; i++) {
            // Each ring sits one gap further out and wraps at the edge: offset 136 gives 136, 169
            // and 202 % 200 = 2, and the last is then moved to 135.
            int Radius = (offset + gapSize * i) % (size / 2);
            // While the rings are still appearing, a ring beyond the offset, such as 169 against
            // 136, is skipped.
            if (!fadeWaves || Radius <= offset) {
                Radius = adjustRadius(Radius);
                // Opacity falls linearly from full at the circle to zero at the edge: radius 150
                // with size 400 gives 50 / 100, so alpha is 127.
                double fadePercentage = (size / 2 - Radius) * 1d / (size / 2 - circleRadius);
                strokePaint.setAlpha((int) (fadePercentage * 255));
                canvas.drawCircle(0, 0, Radius, strokePaint);
            }
        }


    }

    /**
     * Maps a radius inside the centre circle to one just outside it, so rings do not overlap the
     * filled circle.
     */
    private int adjustRadius(int Radius) {
        if (Radius < circleRadius) {
            return Radius + circleRadius + gapSize;
        }
        return Radius;
    }

    public int dp2px(float dpVal) {
        // Adds 0.5 so the cast rounds to the nearest pixel instead of truncating.
        return (int) (context.getResources().getDisplayMetrics().density * dpVal + 0.5f);
    }

    public void startAnimation() {
        handler.post(invalidateTask);
    }

    public void stopAnimation() {
        handler.removeCallbacks(invalidateTask);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    public void setText(String text) {
        this.text = text;
        invalidate();
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public String getText() {
        return text;
    }

    public int getLineColor() {
        return lineColor;
    }

    public void setLineColor(int lineColor) {
        this.lineColor = lineColor;
    }

    public int getGapSize() {
        return gapSize;
    }

    public void setGapSize(int gapSize) {
        this.gapSize = gapSize;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Kept here rather than passed to the parent, because onTouchEvent calls it itself.
        this.clickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning false for a press outside the circle means the rest of that gesture is
                // not delivered to this view.
                return isTouchInside((int) downX, (int) downY);
            case MotionEvent.ACTION_UP:
                float upX = event.getX();
                float upY = event.getY();
                if (isTouchInside((int) upX, (int) upY)) {
                    if (clickListener != null) {
                        // The release must also fall inside the circle, so dragging out before
                        // lifting cancels the click.
                        clickListener.onClick(this);
                    }
                }
                return true; // 消费事件，不向下传递
        }
        // Every other action, such as a move, is also consumed.
        return true;


    }

    private boolean isTouchInside(int touchX, int touchY) {   //只有点击在内圆范围内才成功
        // 触摸坐标相对于本视图，圆心也按本视图坐标计算
        int centerX = (getRight() - getLeft()) / 2;
        int centerY = (getBottom() - getTop()) / 2;
        //圆心(centerX, centerY)
        return Math.pow(touchX - centerX, 2) + Math.pow(touchY - centerY, 2) < Math.pow(circleRadius, 2);
    }
}
