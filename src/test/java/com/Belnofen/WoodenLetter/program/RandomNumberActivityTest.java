/*
 * Robolectric tests for the random-number screen. One test fills a -1..1 range and clicks the draw
 * button 200 times, collecting every result shown. It expects exactly the three integers of that
 * range to appear, and the button to be relabelled. The other test clears the maximum field and
 * expects a snackbar hint, with the result text left at "0".
 */
package com.Belnofen.WoodenLetter.program;

import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RandomNumberActivityTest {

    @Test
    public void drawsBetweenMinimumAndMaximumBothIncluded() {
        RandomNumberActivity activity = AppRoute.open("随机数生成");
        ((EditText) activity.findViewById(R.id.randomMinEdtTxt)).setText("-1");
        ((EditText) activity.findViewById(R.id.randomMaxEdtTxt)).setText("1");
        Button button = activity.findViewById(R.id.randomBtn);
        TextView result = activity.findViewById(R.id.randomRstTvw);
        Set<String> seen = new HashSet<>();
        // If each of the three values is equally likely, the chance that 200 clicks never show one
        // of them is about 3 × (2/3)^200, so the set check is stable in practice.
        for (int i = 0; i < 200; i++) {
            button.performClick();
            seen.add(result.getText().toString());
        }
        // Set equality also fails if any text outside -1, 0 and 1 ever appears, so both inclusive
        // bounds and the absence of overshoot are checked at once.
        assertEquals(new HashSet<>(Arrays.asList("-1", "0", "1")), seen);
        assertEquals(activity.getString(R.string.rand_next), button.getText().toString());
    }

    @Test
    public void emptyFieldAsksForBothValues() {
        RandomNumberActivity activity = AppRoute.open("随机数生成");
        ((EditText) activity.findViewById(R.id.randomMaxEdtTxt)).setText("");
        activity.findViewById(R.id.randomBtn).performClick();
        // Runs the queued main-looper work, so the snackbar posted by the click exists before its
        // text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.value_empty_hint),
                AppRoute.snackbar(activity));
        assertEquals("0", ((TextView) activity.findViewById(R.id.randomRstTvw)).getText().toString());
    }
}
