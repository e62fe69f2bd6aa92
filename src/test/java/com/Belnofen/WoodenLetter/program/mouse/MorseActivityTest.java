/*
 * Converts text to Morse code and back through MorseActivity's buttons and copies the result. A
 * second test checks that decoding empty input only asks for text and leaves the output empty.
 */
package com.Belnofen.WoodenLetter.program.mouse;

import android.os.Looper;
import android.widget.EditText;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MorseActivityTest {

    @Test
    public void textToMorseAndBackAndCopy() {
        MorseActivity activity = AppRoute.open("摩斯电码");
        EditText input = activity.findViewById(R.id.textEdtTxt);
        EditText output = activity.findViewById(R.id.outEdtTxt);

        input.setText("sos 73");
        activity.findViewById(R.id.toBtn).performClick();
        // Letters are split by spaces and words by " / "; lower-case input gives the same codes as
        // upper case.
        assertEquals("... --- ... / --... ...--", output.getText().toString());

        input.setText(output.getText());
        activity.findViewById(R.id.reductionBtn).performClick();
        // Decoding yields upper-case letters, so the round trip of "sos 73" ends as "SOS 73".
        assertEquals("SOS 73", output.getText().toString());

        activity.findViewById(R.id.copy_ivw).performClick();
        assertEquals("SOS 73", AppRoute.clipboard());
    }

    @Test
    public void emptyInputAsksForText() {
        MorseActivity activity = AppRoute.open("摩斯电码");
        // Nothing was typed, so the decode button acts on empty input.
        activity.findViewById(R.id.reductionBtn).performClick();
        // The snackbar appears through the main looper, which is idled before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.please_input_text),
                AppRoute.snackbar(activity));
        assertEquals("", ((EditText) activity.findViewById(R.id.outEdtTxt)).getText().toString());
    }
}
