/*
 * Tests the light courier lookup: a typed number lists its history, the number typed last is
 * offered on the next visit, and a number found on the clipboard is offered through a snackbar.
 * row reads one list row as text and is shared with DetailsActivityTest. queryTyped types a
 * number, taps search and waits for the spinner to hide. The failure test checks the toast for an
 * unknown number and for a refused request.
 */
package com.Belnofen.WoodenLetter.program.courier;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class KuaidiLiteActivityTest {
    /** Row {@code position}'s time, what happened, and the status line when it shows. */
    static String row(RecyclerView list, int position) {
        // Idling first lets the list lay out; findViewHolderForAdapterPosition returns null for a
        // row that is not yet bound.
        AppRoute.idle(1000);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        TextView status = row.findViewById(R.id.status_tvw);
        // A row with a time, event text and a visible status gives those three joined by single
        // spaces; a hidden status adds nothing.
        return ((TextView) row.findViewById(R.id.detailsTime)).getText() + " "
                + ((TextView) row.findViewById(R.id.logDetailContentTvw)).getText()
                + (status.getVisibility() == View.VISIBLE ? " " + status.getText() : "");
    }

    private static void queryTyped(KuaidiLiteActivity activity, String number) {
        ((EditText) activity.findViewById(R.id.query_edit)).setText(number);
        activity.findViewById(R.id.query_ivw).performClick();
        AppRoute.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    @Test
    public void typedNumberShowsItsHistoryAndIsOfferedNextTimeBesideACopiedOne() {
        KuaidiLiteActivity activity = AppRoute.open("快递查询Lite");
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        queryTyped(activity, "YT2000000002");
        // Two rows, newest first: row 0 shows a status line and row 1 does not.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("2019-04-22 09:12:00 快件已从 上海转运中心 发出 运输中", row(list, 0));
        assertEquals("2019-04-21 20:30:00 快件已揽收", row(list, 1));

        ((ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE))
                .setPrimaryClip(ClipData.newPlainText("text", "SF1000000001"));
        KuaidiLiteActivity again = AppRoute.open("快递查询Lite");
        RecyclerView list2 = again.findViewById(R.id.recycler_view);
        LinearLayout last = again.findViewById(R.id.query_last_courier_lly);
        // The first child of the last-courier row shows the number typed on the first visit;
        // tapping its second child queries that number again.
        assertEquals("YT2000000002", ((TextView) last.getChildAt(0)).getText().toString());
        last.getChildAt(1).performClick();
        AppRoute.waitFor(() -> list2.getAdapter().getItemCount() == 2);

        assertEquals(again.getString(R.string.courier_number_has_been_copied), AppRoute.snackbar(again));
        // The snackbar's action queries the copied number, which has four rows with its latest on
        // top.
        again.findViewById(R.id.snackbar_action).performClick();
        AppRoute.waitFor(() -> list2.getAdapter().getItemCount() == 4);
        assertEquals("2019-04-21 15:32:10 已签收，签收人：本人 已签收", row(list2, 0));
    }

    @Test
    public void unknownNumberAndFailedQuerySayWhyAndStopTheSpinner() {
        KuaidiLiteActivity activity = AppRoute.open("快递查询Lite");
        queryTyped(activity, "ZT9999999999");
        assertEquals(activity.getString(R.string.not_courier_info), ShadowToast.getTextOfLatestToast());
        // The service refuses a request without a number.
        queryTyped(activity, " ");
        assertEquals(activity.getString(R.string.query_error), ShadowToast.getTextOfLatestToast());
    }
}
