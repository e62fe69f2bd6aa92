/*
 * Checks the IP lookup screen: a typed address or the device's own address fills a list of
 * name/value rows, and an empty address produces a prompt instead of a query. grid waits for the
 * list's first child and then reads every attached row into a map keyed by the name column, in
 * display order, so each test can look up single fields.
 */
package com.Belnofen.WoodenLetter.program;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.LinkedHashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "+h800dp")
public class IPQueryActivityTest {

    /** The name/value grid as shown, once it has rows. */
    private static Map<String, String> grid(IPQueryActivity activity) {
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        // Rows arrive after the lookup answers, so reading starts only once the first one is
        // attached.
        AppRoute.waitFor(() -> recycler.getChildCount() > 0);
        Map<String, String> shown = new LinkedHashMap<>();
        for (int i = 0; i < recycler.getChildCount(); i++)
            shown.put(((TextView) recycler.getChildAt(i).findViewById(R.id.name_tvw)).getText().toString(),
                    ((TextView) recycler.getChildAt(i).findViewById(R.id.valueTvw)).getText().toString());
        return shown;
    }

    @Test
    public void typedAddressShowsItsRegion() {
        IPQueryActivity activity = AppRoute.open("全球IP查询");
        ((EditText) activity.findViewById(R.id.ipEdtTxt)).setText("223.5.5.5");
        activity.findViewById(R.id.query_ivw).performClick();
        Map<String, String> shown = grid(activity);
        assertEquals("中国", shown.get("国家"));
        assertEquals("浙江", shown.get("地区"));
        assertEquals("杭州", shown.get("城市"));
        assertEquals("阿里云", shown.get("运营商"));
        assertEquals("223.5.5.5", shown.get("IP地址"));
        assertEquals("120.153576", shown.get("经度"));
        assertEquals("30.287459", shown.get("纬度"));
    }

    @Test
    public void ownAddressShowsItsRegion() {
        IPQueryActivity activity = AppRoute.open("全球IP查询");
        activity.findViewById(R.id.useMyIpTvw).performClick();
        Map<String, String> shown = grid(activity);
        assertEquals("127.0.0.1", shown.get("IP地址"));
        assertEquals("本机地址", shown.get("国家"));
    }

    @Test
    public void emptyAddressAsksForOne() {
        IPQueryActivity activity = AppRoute.open("全球IP查询");
        activity.findViewById(R.id.query_ivw).performClick();
        // Running the main looper's pending work lets the prompt's snackbar appear without a
        // polling wait.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.hint_please_input_ip),
                AppRoute.snackbar(activity));
        // A list with no adapter shows no lookup was started for the empty field.
        assertNull(((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter());
    }
}
