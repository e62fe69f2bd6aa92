/*
 * Checks that the launcher intent resolves to the main screen. The screen must then come up with a
 * three-page pager and three visible bottom tabs, and its second page must list six categories.
 */
package com.Belnofen.WoodenLetter;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void launcherIntentStartsMainScreenWithTabsAndCategories() throws Exception {
        // The application object must already exist before any activity is built.
        assertNotNull(WoodApplication.getAppContext());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(intent, 0).activityInfo;
        // targetActivity is set only when the resolved entry is an activity alias. This assertion
        // therefore pins that the launcher entry is an alias whose real class is LetterActivity.
        assertEquals(LetterActivity.class.getName(), info.targetActivity);
        // Built straight from the launcher intent, as Android would start it, rather than through
        // AppRoute.main.
        Activity activity = Robolectric.buildActivity(LetterActivity.class, intent).setup().get();

        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        for (int tab : new int[]{R.id.btmNaviItem1, R.id.btmNaviItem2, R.id.btmNaviItem3})
            assertEquals(View.VISIBLE, activity.findViewById(tab).getVisibility());
        // Moves to the categories page before its list is looked up.
        pager.setCurrentItem(1);
        RecyclerView categories = pager.findViewById(R.id.cate_recycler);
        // One row for each category.
        assertEquals(6, categories.getAdapter().getItemCount());
    }
}
