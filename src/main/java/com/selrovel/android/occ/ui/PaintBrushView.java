/*
 * Previews a brush by drawing one filled, anti-aliased dot centred in the view whose diameter
 * equals the given paint's stroke width.
 */
package com.selrovel.android.occ.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class PaintBrushView extends View {

    private Paint paint;

    public PaintBrushView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Radius is half the stroke width so the diameter matches the brush size; it uses the copy
        // made by setPaint.
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, paint.getStrokeWidth() / 2, paint);
    }

    public void setPaint(Paint paint) {
        // Copying leaves the caller's paint untouched while fill style makes the dot solid.
        this.paint = new Paint(paint);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);

        invalidate();
    }
}
