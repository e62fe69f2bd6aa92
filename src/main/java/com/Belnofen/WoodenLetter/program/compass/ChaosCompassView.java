/*
 * Draws a compass dial: a dark disc, the heading in whole degrees in the middle, and 36 ticks that
 * turn with the heading. A fixed red triangle above the disc marks the way the device faces.
 * setVal stores the heading and invalidates the view; onDraw rebuilds the picture from val and the
 * view size on every pass. No state is kept between draws except the reused paint and path.
 */
package com.Belnofen.WoodenLetter.program.compass;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A compass dial turned so that north points north while the phone faces the heading given to
 * setVal. A mark at the top shows the heading, whose degrees stand in the middle.
 */
public class ChaosCompassView extends View {
    /**
     * degree / 90 maps 0, 90, 180 and 270 to north, east, south and west.
     */
    private static final String[] DIRECTIONS = {"北", "东", "南", "西"};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path pointer = new Path();
    private float val;

    public ChaosCompassView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The heading in degrees, clockwise from north.
     */
    public void setVal(float val) {
        this.val = val;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The radius is 85% of half the shorter side; a 400×600 view gives centre (200, 300) and
        // radius 170.
        float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) * 0.85f;
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.DKGRAY);
        canvas.drawCircle(cx, cy, radius, paint);

        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.WHITE);
        paint.setTextSize(radius / 4);
        // Moving the baseline down by a third of the text size centres the digits roughly on the
        // middle.
        canvas.drawText((int) val + "°", cx, cy + paint.getTextSize() / 3, paint);

        canvas.save();
        // Turning the canvas by -val brings the heading's mark under the fixed pointer; at val 90
        // the east label sits at the top.
        canvas.rotate(-val, cx, cy);
        paint.setStrokeWidth(radius / 80);
        paint.setTextSize(radius / 7);
        for (int degree = 0; degree < 360; degree += 10) {
            // Ticks come every 10°, long ones every 30° and labels every 90°; only the 0° tick is
            // red.
            float length = degree % 30 == 0 ? radius / 8 : radius / 16;
            paint.setColor(degree == 0 ? Color.RED : Color.LTGRAY);
            canvas.drawLine(cx, cy - radius, cx, cy - radius + length, paint);
            if (degree % 90 == 0)
                canvas.drawText(DIRECTIONS[degree / 90], cx, cy - radius + length + paint.getTextSize() * 1.2f, paint);
            // Each tick is drawn at the top, then the canvas turns another 10°; after 36 steps the
            // turns add up to a full circle.
            canvas.rotate(10, cx, cy);
        }
        // Restoring drops the rotation, so the pointer below stays fixed at the top.
        canvas.restore();

        pointer.reset();
        // The apex sits radius/10 above the rim and the base is radius/10 wide on the rim; at
        // radius 170 both are 17 px.
        pointer.moveTo(cx, cy - radius - radius / 10);
        pointer.lineTo(cx - radius / 20, cy - radius);
        pointer.lineTo(cx + radius / 20, cy - radius);
        pointer.close();
        paint.setColor(Color.RED);
        canvas.drawPath(pointer, paint);
    }
}
