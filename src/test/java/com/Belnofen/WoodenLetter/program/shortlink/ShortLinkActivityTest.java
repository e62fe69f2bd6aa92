/*
 * Round-trips a copied URL through the short link screen, then checks both failure paths. One is
 * an unknown short code sent to expand. The other is a shortening request that cannot connect,
 * forced by a proxy that refuses every connection. Both must show the conversion-failed snackbar.
 */
package com.Belnofen.WoodenLetter.program.shortlink;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.EditText;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ShortLinkActivityTest {
    /**
     * The query and fragment are there so the round trip must keep every part of the URL.
     */
    private static final String LONG_URL = "https://www.example.org/a/page?x=1&y=2#top";

    /** The snackbar's text after 100 ms more on the clock, which ends a shown one in time. */
    private static String snackbar(ShortLinkActivity activity) {
        AppRoute.idle(100);
        return AppRoute.snackbar(activity);
    }

    @Test
    public void shortensTheCopiedUrlExpandsItBackAndCopies() {
        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("url", LONG_URL));
        ShortLinkActivity activity = AppRoute.open("短链生成与还原");
        EditText input = activity.findViewById(R.id.textEdtTxt);
        EditText output = activity.findViewById(R.id.outEdtTxt);
        // The input is filled from the clipboard when the screen opens.
        assertEquals(LONG_URL, input.getText().toString());

        activity.findViewById(R.id.toBtn).performClick();
        AppRoute.waitFor(() -> output.length() > 0);
        String shortUrl = output.getText().toString();
        // The short form must be the service's host followed by one word-character code.
        assertTrue(shortUrl, shortUrl.matches("http://shortlink\\.example/\\w+"));

        input.setText(shortUrl);
        activity.findViewById(R.id.reductionBtn).performClick();
        AppRoute.waitFor(() -> output.getText().toString().equals(LONG_URL));

        activity.findViewById(R.id.copy_ivw).performClick();
        // The copy icon puts the output field's text on the clipboard.
        assertEquals(LONG_URL, AppRoute.clipboard());
    }

    @Test
    public void failedConversionShowsConversionFailed() {
        ShortLinkActivity activity = AppRoute.open("短链生成与还原");
        String failed = activity.getString(R.string.conversion_failed);
        ((EditText) activity.findViewById(R.id.textEdtTxt)).setText("http://shortlink.example/unknown");
        activity.findViewById(R.id.reductionBtn).performClick();
        AppRoute.waitFor(() -> failed.equals(snackbar(activity)));
        // Waiting for the first snackbar to go means the next check sees a new failure, not the
        // old one.
        AppRoute.waitFor(() -> snackbar(activity) == null);

        // No connection: every request goes to a proxy that refuses it
        ProxySelector system = ProxySelector.getDefault();
        // Port 1 on the loopback address refuses the connection, so the shortening request fails
        // without a network.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            activity.findViewById(R.id.toBtn).performClick();
            AppRoute.waitFor(() -> failed.equals(snackbar(activity)));
        } finally {
            // The default selector is put back even if the wait fails, so later tests still
            // connect.
            ProxySelector.setDefault(system);
        }
        // On failure, the output field stays empty.
        assertEquals("", ((EditText) activity.findViewById(R.id.outEdtTxt)).getText().toString());
    }
}
