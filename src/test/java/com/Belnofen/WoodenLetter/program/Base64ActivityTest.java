/*
 * Checks Base64Activity's encode and decode buttons, its copy icon, and the failure toast for
 * input that is not Base64.
 */
package com.Belnofen.WoodenLetter.program;

import android.widget.EditText;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Base64ActivityTest {

    @Test
    public void encodesDecodesAndCopies() {
        Base64Activity activity = AppRoute.open("Base64编码转换");
        EditText input = activity.findViewById(R.id.textEdtTxt);
        EditText output = activity.findViewById(R.id.outEdtTxt);

        input.setText("木盒 box");
        activity.findViewById(R.id.toBtn).performClick();
        // The encoding of 木盒 box as UTF-8 bytes; trim allows a trailing line break after the
        // encoded text.
        assertEquals("5pyo55uSIGJveA==", output.getText().toString().trim());

        input.setText(output.getText());
        activity.findViewById(R.id.reductionBtn).performClick();
        assertEquals("木盒 box", output.getText().toString());

        activity.findViewById(R.id.copy_ivw).performClick();
        assertEquals("木盒 box", AppRoute.clipboard());

        // A leading slash is Base64 too; text that is not Base64 shows the failure.
        input.setText("/9j/");
        activity.findViewById(R.id.reductionBtn).performClick();
        // The expected output is these three bytes turned into a String with the default charset.
        assertEquals(new String(new byte[]{-1, -40, -1}), output.getText().toString());
        // Five characters can't form complete Base64 text, so decoding fails.
        input.setText("abcde");
        activity.findViewById(R.id.reductionBtn).performClick();
        assertEquals(activity.getString(R.string.conversion_failed), ShadowToast.getTextOfLatestToast());
    }
}
