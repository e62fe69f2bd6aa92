/*
 * Checks that the compass dial turns with the orientation sensor, by drawing the dial with native
 * graphics and sampling its pixels. A shadow orientation sensor is added before the activity
 * opens, so the activity can find it and register a listener. An event with heading 90 then moves
 * the red mark from the top of the dial to its left.
 */
package com.Belnofen.WoodenLetter.program.compass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CompassActivityTest {

    /** Whether the dial is red a sixteenth of its radius inside the rim, on the side (dx, dy). */
    private static boolean redAt(View dial, int dx, int dy) {
        // The dial is drawn off screen at its laid-out size so single pixels can be read back.
        Bitmap bitmap = Bitmap.createBitmap(dial.getWidth(), dial.getHeight(), Bitmap.Config.ARGB_8888);
        dial.draw(new Canvas(bitmap));
        // The rim is taken at 85% of the smaller half-size; for a 400 by 400 dial, cx = cy = 200
        // and radius = 170, so (0, -1) samples the pixel at (200, 40), about 159 pixels above the
        // centre.
        float cx = dial.getWidth() / 2f, cy = dial.getHeight() / 2f, radius = Math.min(cx, cy) * 0.85f;
        int pixel = bitmap.getPixel((int) (cx + dx * radius * 15 / 16), (int) (cy + dy * radius * 15 / 16));
        // A high red channel with a low green one counts as red, leaving room for blending at the
        // mark's edges.
        return Color.red(pixel) > 200 && Color.green(pixel) < 80;
    }

    @Test
    public void dialTurnsToTheOrientationSensorsHeading() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        CompassActivity activity = AppRoute.open("指南针");
        View dial = activity.findViewById(R.id.compassView);
        // Exactly one listener shows the activity registered once with the sensor manager.
        assertEquals(1, shadowOf(sensors).getListeners().size());
        assertTrue(redAt(dial, 0, -1));

        // Facing east, north is on the dial's left.
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(orientation).setValues(new float[]{90, 0, 0}).build());
        assertFalse(redAt(dial, 0, -1));
        assertTrue(redAt(dial, -1, 0));
    }
}
