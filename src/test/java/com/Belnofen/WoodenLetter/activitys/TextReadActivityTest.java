package com.Belnofen.WoodenLetter.activitys;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextReadActivityTest {

    private static ListView findList(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null)
                return list;
        }
        return null;
    }

    @Test
    public void showsTitleAndTextAndCopiesIt() {
        AppRoute.freshDataPreferences();
        Context app = RuntimeEnvironment.getApplication();
        // as the page source tool sends it
        Intent intent = new Intent(app, TextReadActivity.class)
                .putExtra("title", app.getString(R.string.web_source_code))
                .putExtra("content", "<html><body>Hello</body></html>");
        TextReadActivity reader = Robolectric.buildActivity(TextReadActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.web_source_code), ((TextView) reader.findViewById(R.id.title_tvw)).getText().toString());
        assertEquals("<html><body>Hello</body></html>", ((TextView) reader.findViewById(R.id.contentTvw)).getText().toString());

        reader.findViewById(R.id.more_ivw).performClick();
        ListView menu = findList(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        assertEquals(app.getString(R.string.copy), ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);

        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("<html><body>Hello</body></html>", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(app.getString(R.string.copy_completed), ShadowToast.getTextOfLatestToast());
    }
}
