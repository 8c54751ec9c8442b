/*
 * Draws a pill-shaped progress bar: a grey track, a gradient fill that starts with a left
 * semicircle and ends with a right one, a rocket image just past the fill, and the percentage text
 * inside the right end of the fill. onSizeChanged must run before a useful draw, because it sets
 * the width and height, scales the rocket to the bar height, derives progressTravel and fits the
 * text size. setProgress triggers a redraw, while setMaxProgress takes effect only on the next
 * draw.
 */
package com.briterel.wtsbxw.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.briterel.wtsbxw.R;

public class UpdateProgressBar extends View {
    private int startColor = Color.parseColor("#4580f6");

    private int endColor = Color.parseColor("#539cff");
    private String trackColor;

    private int maxProgress = 100, progress = 0;
    private int viewWidth;
    Paint barPaint;
    private Bitmap rocketBitmap;
    private int viewHeight;
    private int rocketWidth;
    /**
     * Fill length left after room for the two end caps: width minus height, so a 400 by 40 bar
     * gives 360.
     */
    private int progressTravel;

    public UpdateProgressBar(Context context) {
        this(context, null);

    }

    public UpdateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Clears any background so only what onDraw paints shows.
        setBackgroundResource(0);
        rocketBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.rocket);
        rocketWidth = rocketBitmap.getWidth();
        int rocketHeight = rocketBitmap.getHeight();

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setFilterBitmap(false);

        trackColor = "#e9e9e9";

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);



    }
    Rect textBounds = new Rect();
    Paint textPaint;
    int textSizeSp = 16;

    RectF arcRect = new RectF();

    /**
     * Shrinks the text until it fits in the height with 4 dp to spare. Each recursion tries one sp
     * smaller, starting again from the field's size on every call, and stops at 1 sp.
     */
    private void adjustTextSize(final int textSizeSp) {
        textPaint.setTextSize(spToPx(textSizeSp));
        String text = progress + "%";
        textPaint.getTextBounds(text, 0, text.length(), textBounds);
        if (textBounds.height() + dpToPx(4) > viewHeight && textSizeSp > 1) {
            adjustTextSize(textSizeSp - 1);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);


        drawTrack(canvas);
        // 当前可绘制的进度为progressTravel
        // 当前点亮的进度（progressTravel / maxProgress）* progress + 文本宽度
        String text = progress + "%";
        // The text width is added to the fill so that, at low progress, the label still sits
        // inside the fill.
        int offsetX = (int)textPaint.measureText(text);

        // Example: travel 360, progress 50 of 100 and text width 30 give 180 + 30 = 210; the clamp
        // below keeps the result at most 360.
        int currentProgress = (int) (progressTravel * (progress * 1.0f / maxProgress) + offsetX);
        //为了可以保持进度不存在图标移出的情况
        if (currentProgress >= progressTravel){
            currentProgress = progressTravel;
        }

        arcRect.set(0, 0, viewHeight, viewHeight);
        barPaint.setColor(startColor);
        //绘制左边的半圆
        canvas.drawArc(arcRect, -90, -180, true, barPaint);

        barPaint.setShader(getLinearGradient());
        // Shifts the origin past the left cap, so the rectangle, right cap, rocket and text below
        // are all placed from there.
        canvas.translate(viewHeight / 2, 0);
        //再绘制一个矩形，填上颜色
        canvas.drawRect(0, 0, currentProgress, viewHeight, barPaint);

        //画布已平移，右边的半圆接在矩形末端
        arcRect.set(currentProgress - viewHeight / 2, 0, currentProgress + viewHeight / 2, viewHeight);
        barPaint.setColor(endColor);

        canvas.drawArc(arcRect, -90, 180, true, barPaint);

        //如果绘制了火箭，超出了原来的进度条的范围，就不绘制了
        if (currentProgress + rocketWidth + viewHeight < viewWidth) {
            canvas.drawBitmap(rocketBitmap, currentProgress + viewHeight / 2, 0, barPaint);
        }
        barPaint.setShader(null);
        Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
        float fontHeight = fontMetrics.top;
        float fontBottom = fontMetrics.bottom;
        //绘制文本，需要考虑baseline，否则按照viewHeight居中会有问题
        int baseLine = (int) (viewHeight / 2 - fontHeight / 2 - fontBottom / 2);

        // Right-aligns the text with the end of the fill, in translated coordinates.
        canvas.drawText(text, currentProgress - offsetX, baseLine, textPaint);

    }

    private void drawTrack(Canvas canvas) {
        arcRect.set(0, 0, viewWidth, viewHeight);
        barPaint.setColor(Color.parseColor(trackColor));
        // A radius of half the height makes both ends full semicircles.
        canvas.drawRoundRect(arcRect, viewHeight / 2, viewHeight / 2, barPaint);
    }

    /**
     *    渐变根据控件大小创建，
     *    首次绘制时创建一次，之后复用
     */
    private LinearGradient gradient;
    private LinearGradient getLinearGradient() {
        if (gradient == null) {
            // Spans from the end of the left cap to the start of the right cap, so the colours
            // stretch over the whole track whatever the current progress.
            gradient = new LinearGradient(viewHeight / 2, 0, viewWidth - viewHeight / 2, viewHeight, new int[]{startColor, endColor}, null, Shader.TileMode.CLAMP);
        }

        return gradient;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        viewWidth = w;
        viewHeight = h;
        // rocketWidth stays the decoded width, so the image keeps that width and only its height
        // follows the view: a 60 by 80 image on a 40 px bar becomes 60 by 40.
        rocketBitmap = scaleBitmap(rocketBitmap, rocketWidth, viewHeight);
        progressTravel = viewWidth - viewHeight;
        // Starts again from the 16 sp field value each time, so a taller view can get the full
        // size back.
        adjustTextSize(textSizeSp);
    }


    /**
     *
     * @param progress 进度
     */
    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    /**
     *
     * @param maxProgress 最大值
     */
    public void setMaxProgress(int maxProgress){
        this.maxProgress = maxProgress;
    }

    /**
     * 缩放图片
     *
     * @param bm 原图
     * @param newWidth 目标宽度
     * @param newHeight 目标高度
     * @return 缩放后的图片
     */
    public Bitmap scaleBitmap(Bitmap bm, int newWidth, int newHeight) {

        int width = bm.getWidth();
        int height = bm.getHeight();

        float scaleWidth = 1;
        float scaleHeight = 1;

        // Each axis is scaled on its own, so the aspect ratio changes unless both factors are
        // equal.
        if (newHeight != height) {
            scaleHeight = ((float) newHeight) / height;
        }
        if (newWidth != width) {
            scaleWidth = ((float) newWidth) / width;
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        Bitmap bitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
        return bitmap;
    }

    private int spToPx(int sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getContext().getResources().getDisplayMetrics());
    }

    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getContext().getResources().getDisplayMetrics());
    }
}
