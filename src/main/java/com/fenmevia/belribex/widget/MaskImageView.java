package com.fenmevia.belribex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.view.View;

/**
 * The template's SVG shape over the photo (TemplatePreviewFragment): the area outside path is
 * covered (or, with directDraw, the shape itself is drawn), filled with bitmap, tiled for fillMode
 * "tile" and stretched otherwise, or with fillColor when there is no bitmap.
 */
public class MaskImageView extends View {
    public Path path;
    public Bitmap bitmap;
    public int fillColor;
    public String fillMode;
    public boolean directDraw;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MaskImageView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (path == null) {
            return;
        }
        Path shape = new Path(path);
        shape.setFillType(directDraw ? Path.FillType.WINDING : Path.FillType.INVERSE_WINDING);
        paint.setShader(null);
        paint.setColor(bitmap != null ? 0xFF000000 : fillColor);
        if (bitmap != null) {
            boolean tile = "tile".equals(fillMode);
            BitmapShader shader = new BitmapShader(bitmap, tile ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP,
                    tile ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP);
            if (!tile) {
                Matrix stretch = new Matrix();
                stretch.setScale(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
                shader.setLocalMatrix(stretch);
            }
            paint.setShader(shader);
        }
        canvas.drawPath(shape, paint);
    }
}
