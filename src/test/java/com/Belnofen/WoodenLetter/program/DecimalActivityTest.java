/*
 * Checks DecimalActivity's keypad and radix buttons. key() finds a label's position in KEYS and
 * returns that keypad view after idling the looper, so clicks land on the current keys, enabled or
 * dimmed. text() reads a result view. The tests type numbers, read the binary, octal, decimal and
 * hex results, and check which keys each radix allows.
 */
package com.Belnofen.WoodenLetter.program;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DecimalActivityTest {
    /**
     * Keypad labels in adapter order, so a label's index is its position.
     */
    private static final List<String> KEYS = Arrays.asList(
            "1", "2", "3", "A", "B", "4", "5", "6", "C", "D", "7", "8", "9", "E", "F", "0", "CLR", "DEL");

    private static View key(DecimalActivity activity, String name) {
        // Idling first applies pending key updates, such as dimming after a radix change.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView keyboard = activity.findViewById(R.id.keyboard_recycler_vw);
        return keyboard.findViewHolderForAdapterPosition(KEYS.indexOf(name)).itemView;
    }

    private static String text(DecimalActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void keypadNumberShownInFourRadixesAndCopied() {
        DecimalActivity activity = AppRoute.open("进制转换");
        activity.findViewById(R.id.decimal_hex_btn).performClick();
        key(activity, "F").performClick();
        key(activity, "F").performClick();
        // FF in hex is 255, which is 11111111 in binary and 377 in octal; the hex result is shown
        // in lower case.
        assertEquals("FF", text(activity, R.id.input_tvw));
        assertEquals("11111111", text(activity, R.id.bin_tvw));
        assertEquals("377", text(activity, R.id.oct_tvw));
        assertEquals("255", text(activity, R.id.dec_tvw));
        assertEquals("ff", text(activity, R.id.hex_tvw));

        // Tapping a result copies its text.
        activity.findViewById(R.id.oct_tvw).performClick();
        assertEquals("377", AppRoute.clipboard());
    }

    @Test
    public void radixDimsItsInvalidKeysAndClearsInput() {
        DecimalActivity activity = AppRoute.open("进制转换");
        key(activity, "9").performClick();
        // Switching the radix clears the typed 9 and its results.
        activity.findViewById(R.id.decimal_bin_btn).performClick();
        assertEquals("", text(activity, R.id.input_tvw));
        assertEquals("", text(activity, R.id.dec_tvw));
        for (String name : KEYS)
            assertEquals(name, name.equals("0") || name.equals("1") || name.length() > 1, key(activity, name).isEnabled());

        key(activity, "1").performClick();
        key(activity, "0").performClick();
        key(activity, "1").performClick();
        // 101 in binary is 5; deleting the last digit leaves 10, which is 2.
        assertEquals("5", text(activity, R.id.dec_tvw));
        key(activity, "DEL").performClick();
        assertEquals("2", text(activity, R.id.dec_tvw));
        key(activity, "CLR").performClick();
        assertEquals("", text(activity, R.id.bin_tvw));

        activity.findViewById(R.id.decimal_oct_btn).performClick();
        // Octal allows 7 but not 8 or any letter.
        assertTrue(key(activity, "7").isEnabled());
        assertFalse(key(activity, "8").isEnabled());
        assertFalse(key(activity, "A").isEnabled());
    }
}
