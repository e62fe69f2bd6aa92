/*
 * Starts the text reader with a title and content, as the page source tool sends them, and checks
 * that both are shown. It then copies the content through the more menu: the popup's first item is
 * the copy entry, and clicking it puts the content on the clipboard and shows the copied toast.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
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

    @Test
    public void showsTitleAndTextAndCopiesIt() {
        AppRoute.freshDataPreferences();
        Context app = RuntimeEnvironment.getApplication();
        // as the page source tool sends it
        Intent intent = new Intent(app, TextReadActivity.class)
                .putExtra("title", app.getString(R.string.web_source_code))
                .putExtra("content", "<html><body>Hello</body></html>");
        // setup takes the activity through create, start and resume, so the views are filled from
        // the extras before they are read.
        TextReadActivity reader = Robolectric.buildActivity(TextReadActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.web_source_code), ((TextView) reader.findViewById(R.id.title_tvw)).getText().toString());
        assertEquals("<html><body>Hello</body></html>", ((TextView) reader.findViewById(R.id.contentTvw)).getText().toString());

        reader.findViewById(R.id.more_ivw).performClick();
        // The more button shows a popup window whose list view holds the menu items.
        ListView menu = AppRoute.find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                ListView.class, v -> true);
        assertEquals(app.getString(R.string.copy), ((MenuItem) menu.getAdapter().getItem(0)).getTitle().toString());
        menu.performItemClick(null, 0, 0);

        assertEquals("<html><body>Hello</body></html>", AppRoute.clipboard());
        assertEquals(app.getString(R.string.copy_completed), ShadowToast.getTextOfLatestToast());
    }
}
