/*
 * An ImageView that draws its image cropped to a circle, with an optional ring border. Each image
 * setter turns its input into a bitmap. updateShader then builds a BitmapShader and the two
 * paints, works out the inner and outer radii from the view size and border width, and calls
 * updateMatrix to scale and centre the bitmap center-crop style inside the inner rectangle. onDraw
 * fills the inner circle with the shader and strokes the outer one as the border. The attached and
 * pendingUpdate flags put this work off until the constructor has read the border attributes.
 */
package com.briterel.wtsbxw.ui.widget;

import com.briterel.wtsbxw.R;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;


/**
 * Describe: 带边框的图片
 */

public class CircleImgView extends ImageView {
    private static final ScaleType scaleType = ScaleType.CENTER_CROP;
    /**
     * Pixel format for bitmaps rendered from drawables that are not BitmapDrawables.
     */
    private static final Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    /**
     * innerRect is the area inside the border that the image is mapped into; outerRect covers the
     * whole view.
     */
    private final RectF innerRect = new RectF();
    private final RectF outerRect = new RectF();
    private final Matrix matrix = new Matrix();
    private final Paint fillPaint = new Paint();
    private final Paint borderPaint = new Paint();

    private BitmapShader shader;

    private Bitmap bitmap;

    private int bitmapWidth;
    private int bitmapHeight;
    private int borderColor = 0;
    private int borderWidth = 0;

    private float innerRadius;
    private float outerRadius;
    /**
     * -1 means the current image did not come from setImageResource; otherwise this lets a repeat
     * of the same id skip the bitmap rebuild.
     */
    private int imageResId = -1;

    /**
     * Stored and returned as is; nothing in this class reads it.
     */
    private String noteAction = null;

    public String getNoteAction() {
        return noteAction;
    }

    public void setNoteAction(String noteAction) {
        this.noteAction = noteAction;
    }

    /**
     * attached stays false until the constructor has read its attributes; pendingUpdate records
     * any updateShader call made before then.
     */
    private boolean attached;
    private boolean pendingUpdate;

    public CircleImgView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImgView(Context context) {
        this(context, null, 0);
    }

    public CircleImgView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Calls super because this class's own setScaleType override never passes the value on.
        super.setScaleType(scaleType);
        //obtain the styled attribute of XML.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImgView, defStyleAttr, 0);

        // Read by index from the CircleImgView styleable: index 1 is the border width in pixels
        // and index 0 the colour, both defaulting to 0.
        borderWidth = a.getDimensionPixelSize(1, 0);
        borderColor = a.getColor(0, 0);
        a.recycle();
        // ImageView's constructor can set a drawable before this point; updateShader then only
        // records pendingUpdate, and the deferred update runs here once the fields are ready. The
        // one-argument constructor delegates here as well.
        attached = true;
        //init the shader.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return scaleType;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Only CENTER_CROP is accepted, and even that is not passed on, because the constructor
        // has already set it.
        if (scaleType != CircleImgView.scaleType) {
            throw new IllegalArgumentException(String.format("ScaleType %s not supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //nothing to draw without a drawable.
        if (getDrawable() == null) {
            return;
        }

        // Both circles use the view centre (integer division, so a width of 101 gives 50). The
        // stroke is centred on outerRadius. A zero border width gives a hairline stroke, which the
        // default colour 0, fully transparent, leaves invisible.
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, innerRadius, fillPaint);
        canvas.drawCircle(getWidth() / 2, getHeight() / 2, outerRadius, borderPaint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The radii and matrix depend on getWidth and getHeight, so any size change needs them
        // recomputed.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        // Colour affects only borderPaint, so it is set directly and just redrawn, with no shader
        // rebuild.
        if (borderColor == this.borderColor) {
            return;
        }
        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }
        // Width changes the radii, the inner rectangle and the matrix offset, so a full rebuild is
        // needed.
        this.borderWidth = borderWidth;

        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        imageResId = -1;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        imageResId = -1;
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);

        // super has already applied the resource; a repeated id only skips recomputing the bitmap
        // and shader.
        if (imageResId != -1 && imageResId == resId) {
            return;
        }

        imageResId = resId;
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }

        if (drawable instanceof BitmapDrawable) {
            // Reuses the drawable's own bitmap instead of rendering a new one.
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            // A ColorDrawable, or a drawable with no intrinsic size, renders into a 1x1 bitmap
            // that the shader then spreads across the whole circle.
            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, bitmapConfig);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), bitmapConfig);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // On OutOfMemoryError the bitmap is null, and updateShader returns without touching
            // the paints.
            return null;
        }
    }

    private void updateShader() {
        if (!attached) {
            pendingUpdate = true;
            return;
        }

        if (bitmap == null) {
            return;
        }

        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        fillPaint.setAntiAlias(true);
        fillPaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(borderColor);
        borderPaint.setStrokeWidth(borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        outerRect.set(0, 0, getWidth(), getHeight());
        // Example: a 100x80 view with a 4 px border gives outerRadius = min(76/2, 96/2) = 38. The
        // 4 px stroke then spans radii 36 to 40 and reaches the view edge.
        outerRadius = Math.min((outerRect.height() - borderWidth) / 2, (outerRect.width() - borderWidth) / 2);

        // Same example: innerRect is (4,4,96,76), 92x72, so innerRadius = 36 and the filled circle
        // meets the inner edge of the ring.
        innerRect.set(borderWidth, borderWidth, outerRect.width() - borderWidth, outerRect.height() - borderWidth);
        innerRadius = Math.min(innerRect.height() / 2, innerRect.width() / 2);

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        float dx = 0;
        float dy = 0;

        matrix.set(null);

        // Compares aspect ratios by cross-multiplying. A 200x100 bitmap in the 92x72 rect gives
        // 14400 > 9200, so it is scaled by height (0.72) to 144 wide and shifted by dx =
        // (92-144)/2 = -26, which crops the sides evenly.
        if (bitmapWidth * innerRect.height() > innerRect.width() * bitmapHeight) {
            float scale = innerRect.height() / (float) bitmapHeight;
            dx = (innerRect.width() - bitmapWidth * scale) * 0.5f;
            matrix.setScale(scale, scale);
        } else {
            float scale = innerRect.width() / (float) bitmapWidth;
            dy = (innerRect.height() - bitmapHeight * scale) * 0.5f;
            matrix.setScale(scale, scale);
        }

        // (int)(d + 0.5f) rounds positive offsets and truncates toward zero for negative ones (-26
        // becomes -25). Adding borderWidth moves the image into innerRect.
        matrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);
        shader.setLocalMatrix(matrix);
    }
}
