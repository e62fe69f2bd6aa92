/*
 * Drives the RC4 screen. A known key and plaintext must give a fixed hex ciphertext through the
 * lock button. The key button must turn non-ASCII text into something else, and its output fed
 * back with the same key must restore the text. The copy icon then puts the output on the
 * clipboard, and an empty key leaves the output field untouched.
 */
package com.Belnofen.WoodenLetter.program;

import android.widget.EditText;
import android.widget.FrameLayout;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

@RunWith(RobolectricTestRunner.class)
public class Rc4ActivityTest {

    @Test
    public void bothButtonsRunTheTextThroughRc4AndCopy() {
        Rc4Activity activity = AppRoute.open("RC4加解密");
        EditText text = activity.findViewById(R.id.textEdtTxt);
        EditText key = activity.findViewById(R.id.keyEdtTxt);
        EditText cipher = activity.findViewById(R.id.cipherEdtTxt);
        FrameLayout lock = activity.findViewById(R.id.lockFly);
        FrameLayout keyButton = activity.findViewById(R.id.keyFly);

        // RC4's published test vector, key "Key" and plaintext "Plaintext"
        text.setText("Plaintext");
        key.setText("Key");
        // The clickable control is the first child of each FrameLayout, so clicks go to
        // getChildAt(0) rather than to the frame itself.
        lock.getChildAt(0).performClick();
        assertEquals("bbf316e8d940af0ad3", cipher.getText().toString());

        // The other button gives text that the same key turns back
        text.setText("木盒 RC4");
        keyButton.getChildAt(0).performClick();
        String encrypted = cipher.getText().toString();
        assertNotEquals("木盒 RC4", encrypted);
        // The output becomes the new input under the same key, so a second pass must give back the
        // original text, since RC4 applies the same keystream in both directions.
        text.setText(encrypted);
        keyButton.getChildAt(0).performClick();
        assertEquals("木盒 RC4", cipher.getText().toString());

        activity.findViewById(R.id.copy_ivw).performClick();
        assertEquals("木盒 RC4", AppRoute.clipboard());

        // Without a key the output is left as it is
        key.setText("");
        lock.getChildAt(0).performClick();
        assertEquals("木盒 RC4", cipher.getText().toString());
    }
}
