/*
 * Checks CurrencyConvertActivity: picking a currency from the popup, swapping the two sides, and
 * converting an amount with rates from the rate service, then waiting for the result to appear.
 */
package com.Belnofen.WoodenLetter.program;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CurrencyConvertActivityTest {

    @Test
    public void picksSwapsAndConvertsThroughTheRateService() {
        CurrencyConvertActivity activity = AppRoute.open("汇率转换");
        Button from = activity.findViewById(R.id.from_btn);
        Button to = activity.findViewById(R.id.to_btn);

        from.performClick();
        // The currency popup is the latest popup window, and its first ListView holds the choices.
        ListView menu = AppRoute.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                ListView.class, v -> true);
        int euro = Arrays.asList(activity.getResources().getStringArray(R.array.currency)).indexOf("欧元");
        assertEquals(28, menu.getAdapter().getCount());
        menu.performItemClick(null, euro, euro);
        assertEquals("欧元", from.getText().toString());

        activity.findViewById(R.id.swap_ivw).performClick();
        // The to side started as 人民币, so the swap moves it to the from side.
        assertEquals("人民币", from.getText().toString());
        assertEquals("欧元", to.getText().toString());

        // 673 CNY at 6.73 a dollar and 0.89 euro a dollar
        ((EditText) activity.findViewById(R.id.money_edt)).setText("673");
        activity.findViewById(R.id.convert_btn).performClick();
        TextView out = activity.findViewById(R.id.out_tvw);
        AppRoute.waitFor(() -> out.length() > 0);
        assertEquals("89.00", out.getText().toString());
    }
}
