package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;
import android.view.View;

/**
 * Replaces its text with padded text drawn inside a rounded rectangle. The javadoc swaps the
 * roles: backgroundColor colors the text and textColor colors the rectangle.
 */
public class RoundedBackgroundSpan extends ReplacementSpan {
    private int backgroundColor;
    private int cornerRadius;
    private int textColor;
    private float strokeWidth;
    private Rect padding;
    private Rect textBounds;
    private View view;

    /**
     * Create a span which draws a rounded rect behind text
     *
     * @param view            The view whose measured width limits where the span is drawn
     * @param backgroundColor The color the text is drawn in
     * @param cornerRadius    The radius of the rect corners
     * @param textColor       The color the rounded rect is drawn in
     * @param strokeWidth     The width of the stroke around the background rectangle. Value <= 0 results in no stroke
     * @param padding         Padding around the text
     */
    public RoundedBackgroundSpan(View view, int backgroundColor, int cornerRadius, int textColor, float strokeWidth, Rect padding) {
        super();
        this.view = view;
        this.backgroundColor = backgroundColor;
        this.cornerRadius = cornerRadius;
        this.textColor = textColor;
        this.strokeWidth = strokeWidth;
        this.padding = padding;
    }

    @Override
    public int getSize(@SuppressWarnings("NullableProblems") Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        float textWidth = paint.measureText(text, start, end);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        Rect r = new Rect(0, 0, padding.left + padding.right + (int) textWidth,
                padding.top + padding.bottom + (int) (fontMetrics.descent - fontMetrics.ascent));

        if (fm != null) {
            // Reports the whole padded height above the baseline with nothing below it, so the
            // line grows to fit the box.
            fm.ascent = -r.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;
        }
        // Stored for draw(), so getSize must run before draw for the same text.
        textBounds = r;
        return r.right;
    }

    @Override
    public void draw(@SuppressWarnings("NullableProblems") Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        int oldColor = paint.getColor();
        Paint.Style oldStyle = paint.getStyle();
        float oldStokeWidth = paint.getStrokeWidth();
        paint.setAntiAlias(true);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();

        // Box rises from the font bottom below the baseline by the measured height, inset by the
        // stroke so the outline stays inside the span.
        RectF rect =
                new RectF(x + strokeWidth, y - textBounds.height() + fontMetrics.bottom - strokeWidth, x
                        + textBounds.width(), y + fontMetrics.bottom - strokeWidth);
        paint.setColor(textColor);

        if (strokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
        }
        // Drawing is skipped once the box runs past the view's measured width, for both box and
        // text.
        if (rect.right <= view.getMeasuredWidth()) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }

        paint.setColor(backgroundColor);
        // Text is drawn with the caller's original style and stroke width.
        paint.setStyle(oldStyle);
        paint.setStrokeWidth(oldStokeWidth);
        if (rect.right <= view.getMeasuredWidth()) {
            canvas.drawText(text, start, end, x + padding.left, y - padding.bottom, paint);
        }
        // Restores the color so other text drawn with this paint is unaffected.
        paint.setColor(oldColor);
    }
}
