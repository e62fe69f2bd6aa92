/*
 * Runs two tools that share ExchangeActivity, each opened by its route name: one turns input into
 * an MD5 digest and copies it, the other looks up where a phone number is registered and who
 * carries it. Both read the input field, act on a tap of the exchange icon and write to the output
 * field.
 */
package com.Belnofen.WoodenLetter.program.common;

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
public class ExchangeActivityTest {

    @Test
    public void md5OfInputAsLowercaseHexAndCopied() {
        ExchangeActivity activity = AppRoute.open("MD5加密");
        ((EditText) activity.findViewById(R.id.exchangeInputEdtTxt)).setText("abc");
        activity.findViewById(R.id.exchangeIvw).performClick();
        EditText output = activity.findViewById(R.id.exchangeOutputEdtTxt);
        // This is the standard MD5 digest of "abc", written as 32 lower-case hex digits.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", output.getText().toString());

        activity.findViewById(R.id.exchangeCopyRstIvw).performClick();
        // Pending main-thread work runs here, so the copy and its snackbar have happened before
        // they are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("900150983cd24fb0d6963f7d28e17f72", AppRoute.clipboard());
        assertEquals("复制完成", AppRoute.snackbar(activity));
    }

    @Test
    public void phoneNumberGivesProvinceAndCarrier() {
        ExchangeActivity activity = AppRoute.open("归属地查询");
        ((EditText) activity.findViewById(R.id.exchangeInputEdtTxt)).setText("13800001234");
        activity.findViewById(R.id.exchangeIvw).performClick();
        EditText output = activity.findViewById(R.id.exchangeOutputEdtTxt);
        // The lookup answers later, so the test waits until the output holds any text.
        AppRoute.waitFor(() -> output.length() > 0);
        assertEquals("归属地为北京，运营商为中国移动。", output.getText().toString());
    }
}
