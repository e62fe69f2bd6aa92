/*
 * Opens the parcel details screen directly with an ExpressItem in its intent and checks the
 * toolbar and the history list. The open helper sets the app up through AppRoute.main() first and
 * returns only once the progress bar is gone, so each test sees the finished query. One test uses
 * a remarked item with four history rows, the other a blank number with no remark.
 */
package com.Belnofen.WoodenLetter.program.courier;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {
    private static DetailsActivity open(ExpressItem item) {
        AppRoute.main();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailsActivity.class).putExtra("itemData", item);
        DetailsActivity activity = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
        // The progress bar is hidden both after a successful query and after a failed one, so both
        // tests can wait on it.
        AppRoute.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        return activity;
    }

    @Test
    public void showsTheParcelsHistoryTitledWithItsRemark() {
        DetailsActivity activity = open(new ExpressItem("SF1000000001", "妈妈寄的书"));
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("妈妈寄的书", toolbar.getTitle().toString());
        // The subtitle carries the parcel's latest status.
        assertEquals("已签收", toolbar.getSubtitle().toString());
        RecyclerView list = activity.findViewById(R.id.detailsRecVw);
        assertEquals(4, list.getAdapter().getItemCount());
        // Row 3 is the last of the four rows, read through KuaidiLiteActivityTest.row as time and
        // event text, with no status line shown.
        assertEquals("2019-04-20 16:47:30 已收取快件", KuaidiLiteActivityTest.row(list, 3));
    }

    @Test
    public void withoutRemarkTitledLogisticsAndAFailedQuerySaysSo() {
        // With a blank number and a null remark, the title falls back to logistics_info and the
        // failed query is reported by a query_error toast.
        DetailsActivity activity = open(new ExpressItem(" ", null));
        assertEquals(activity.getString(R.string.logistics_info),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        assertEquals(activity.getString(R.string.query_error), ShadowToast.getTextOfLatestToast());
    }
}
