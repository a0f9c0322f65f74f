/*
 * Two drawables that paint a slanted yellow band. Vertical fills a parallelogram leaning by an
 * angle read from resources and leaves the rest transparent; Horizontal fills the whole canvas
 * blue and lays a slanted yellow band across it at fixed fractions of the canvas height. Both take
 * their size from the canvas on every draw.
 */
package com.selrovel.android.occ.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.selrovel.android.occ.R;

public class DiagonalZebra {

    public static class Vertical extends Drawable {

        private double angle;
        private Paint mPaint;

        public Vertical(Context context) {
            // The resource holds degrees; the trigonometry in draw needs radians.
            angle = Math.toRadians(context.getResources().getInteger(R.integer.diagonaleZebraAngle));
            mPaint = new Paint();
            mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(context.getResources().getColor(R.color.yellow));
        }

        @Override
        public void draw(Canvas canvas) {

            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // Horizontal shift of the top edge against the bottom. For 45 degrees and height 100,
            // sin times cos is 0.5, giving an inset of 50 pixels; the cast truncates toward zero.
            int inset = (int) (Math.sin(angle) * Math.cos(angle) * height);

            Path path = new Path();
            // Traces from the bottom-left up to the shifted top-left, across the top, then down to
            // the bottom edge shifted back by the same inset.
            path.moveTo(0, height);
            path.lineTo(inset, 0);
            path.lineTo(width, 0);
            path.lineTo(width - inset, height);
            path.close();

            canvas.drawPath(path, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public int getOpacity() {
            // Only the band is painted, so the corners stay see-through.
            return PixelFormat.TRANSLUCENT;
        }
    }

    public static class Horizontal extends Drawable {

        private Path path = new Path();
        private Paint paint;
        private Paint backgroundPaint;

        public Horizontal(Context context) {
            paint = new Paint();
            paint.setColor(context.getResources().getColor(R.color.yellow));
            paint.setStyle(Paint.Style.FILL);
            paint.setFlags(Paint.ANTI_ALIAS_FLAG);

            backgroundPaint = new Paint();
            backgroundPaint.setColor(context.getResources().getColor(R.color.blue));
            backgroundPaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public int getOpacity() {
            // Opaque because draw first fills the whole canvas with the background colour.
            return PixelFormat.OPAQUE;
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter cf) {
        }

        @Override
        public void draw(Canvas canvas) {

            // stripe geometry as percentages of the canvas height
            float stripeStartHeight = (float) ((double) canvas.getHeight() / 100 * 13.2);
            // For a canvas 200 high the band starts at 26.4, its left side sits 37.66 lower than
            // its right, and it is 83.8 tall.
            float fallAway = (float) ((double) canvas.getHeight() / 100 * 18.83);
            float stripeHeight = (float) ((double) canvas.getHeight() / 100 * 41.9);

            // The Path is a field reused across draws, so the previous outline has to be cleared
            // first.
            path.reset();
            path.moveTo(0, stripeStartHeight + fallAway);
            path.lineTo(canvas.getWidth(), stripeStartHeight);
            path.lineTo(canvas.getWidth(), stripeStartHeight + stripeHeight);
            path.lineTo(0, stripeStartHeight + stripeHeight + fallAway);
            path.lineTo(0, stripeStartHeight);
            path.close();

            // Background goes first; drawing it after the path would cover the band.
            canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), backgroundPaint);
            canvas.drawPath(path, paint);
        }

    }
}
