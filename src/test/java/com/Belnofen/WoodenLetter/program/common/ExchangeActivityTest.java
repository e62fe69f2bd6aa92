package com.Belnofen.WoodenLetter.program.common;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExchangeActivityTest {

    @BeforeClass
    public static void startServer() {
        StubServer.start();
    }

    @Test
    public void md5OfInputAsLowercaseHexAndCopied() {
        ExchangeActivity activity = AppRoute.open("MD5加密");
        ((EditText) activity.findViewById(R.id.exchangeInputEdtTxt)).setText("abc");
        activity.findViewById(R.id.exchangeIvw).performClick();
        EditText output = activity.findViewById(R.id.exchangeOutputEdtTxt);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", output.getText().toString());

        activity.findViewById(R.id.exchangeCopyRstIvw).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("900150983cd24fb0d6963f7d28e17f72", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制完成", ((TextView) activity.findViewById(R.id.snackbar_text)).getText().toString());
    }

    @Test
    public void phoneNumberGivesProvinceAndCarrier() {
        ExchangeActivity activity = AppRoute.open("归属地查询");
        ((EditText) activity.findViewById(R.id.exchangeInputEdtTxt)).setText("13800001234");
        activity.findViewById(R.id.exchangeIvw).performClick();
        EditText output = activity.findViewById(R.id.exchangeOutputEdtTxt);
        AppRoute.waitFor(() -> output.length() > 0);
        assertEquals("归属地为北京，运营商为中国移动。", output.getText().toString());
    }
}
