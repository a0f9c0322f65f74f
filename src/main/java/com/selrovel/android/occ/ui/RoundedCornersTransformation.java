/*
 * Paints the source through a bitmap shader into a new ARGB_8888 bitmap of the same size, filling
 * only a rounded rectangle inset by the margin, so everything outside that shape stays
 * transparent. Each corner flag picks either the given radius or a square corner. key() lists
 * every setting, so instances with different settings get separate Picasso cache entries.
 */
package com.selrovel.android.occ.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that rounds the chosen corners of the image with the given radius. The
 * corners are named clockwise from the top left. A margin insets the image on every side.
 */
public class RoundedCornersTransformation implements Transformation {

    private final int radius;
    private final int margin;
    private final boolean topLeft;
    private final boolean topRight;
    private final boolean bottomRight;
    private final boolean bottomLeft;

    public RoundedCornersTransformation(int radius, int margin, boolean topLeft, boolean topRight,
                                        boolean bottomRight, boolean bottomLeft) {
        this.radius = radius;
        this.margin = margin;
        this.topLeft = topLeft;
        this.topRight = topRight;
        this.bottomRight = bottomRight;
        this.bottomLeft = bottomLeft;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();

        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));

        // The margin shrinks the drawn shape, not the image: the shader maps pixels one to one, so
        // with width 200 and margin 10 the rectangle spans 10 to 190 and the outer 10 pixels are
        // cut off rather than scaled down.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        float r = radius;
        // Path.addRoundRect takes x/y radius pairs clockwise from the top left.
        float[] radii = {
                topLeft ? r : 0, topLeft ? r : 0,
                topRight ? r : 0, topRight ? r : 0,
                bottomRight ? r : 0, bottomRight ? r : 0,
                bottomLeft ? r : 0, bottomLeft ? r : 0
        };
        Path path = new Path();
        path.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.drawPath(path, paint);

        // Picasso expects a transformation that returns a new bitmap to recycle its input.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        // Every field is part of the key; a key missing one would let Picasso serve a cached
        // bitmap made with other settings.
        return "rounded_corners(radius=" + radius + ", margin=" + margin + ", " + topLeft + ", "
                + topRight + ", " + bottomRight + ", " + bottomLeft + ")";
    }
}
