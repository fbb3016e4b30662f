/*
 * Draws the view's drawable cropped to a circle centred in the view, with an optional ring around
 * it. The border attributes are read once in the three-argument constructor. Each onDraw turns the
 * drawable into a bitmap through getBitmap, scales and centres it with the shared matrix, and
 * paints it through a shader on a filled circle, then strokes the ring.
 */
package com.welleno.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.welleno.community.R;

/**
 * An ImageView that draws its image cropped to a centred circle, with an optional border ring
 * (attributes border_width and border_color).
 */
public class CircleImageView extends ImageView {

    /**
     * The paints and matrix are created once and reused on every draw; only the shader is rebuilt
     * each time.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();
    /**
     * Ring thickness in pixels; 0 means no ring, and the image then fills the whole circle.
     */
    private int borderWidth;
    private int borderColor = Color.BLACK;

    /**
     * Reads no attributes, so the width stays 0 and the color black.
     */
    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        // The TypedArray must be recycled once both values are read.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        // Nothing is drawn before layout gives the view a size, or while it has no drawable to
        // turn into a bitmap.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side: in a 100x60 view the radius is 30.
        float radius = Math.min(cx, cy);
        // Centre-crop the bitmap into the square that holds the circle.
        float scale = Math.max(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
        matrix.setScale(scale, scale);
        // With a 100x100 view and a 200x100 bitmap, scale is max(0.5, 1) = 1, and the shift is
        // (50-100, 50-50) = (-50, 0), so the middle 100x100 of the bitmap lies under the circle.
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP only matters at the edges, because the centre crop already covers the whole view.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        bitmapPaint.setShader(shader);
        // The image circle is shrunk by the full border width, so the ring lies outside it and
        // does not cover the picture.
        canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);
        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so with a border of 4 and a radius of 50 the path
            // sits at 48 and the ring covers 46 to 50, ending at the edge of the view.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    /**
     * Gives a BitmapDrawable's own bitmap, and renders any other drawable into a new bitmap on
     * each call.
     */
    private Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables that report no size (e.g. a ColorDrawable, which gives -1) are drawn at the
        // view's size.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        // Before layout the view size is 0 too, so there is nothing to render.
        if (w <= 0 || h <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(c);
        return bitmap;
    }
}
