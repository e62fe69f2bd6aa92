/*
 * Runs the translation screen under Robolectric. The tests type Chinese text, choose a target
 * language by its spinner position, press translate and check the text shown, then copy it and
 * check the clipboard and the toast. A second test checks that input of only spaces starts no
 * request and shows a snackbar that asks for text.
 */
package com.Belnofen.WoodenLetter.program.tran;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.AppRoute;
import com.song.woodbox.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TranActivityTest {
    /**
     * Selects the language by spinner position, presses translate and blocks until the progress
     * bar is GONE, so callers can read the result view as soon as this returns.
     */
    private static void translate(TranActivity activity, int language) {
        ((Spinner) activity.findViewById(R.id.language_spinner)).setSelection(language);
        activity.findViewById(R.id.translate_btn).performClick();
        AppRoute.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
    }

    @Test
    public void translatesIntoTheChosenLanguageAndCopies() {
        TranActivity activity = AppRoute.open("翻译");
        TextView result = activity.findViewById(R.id.result_tvw);
        ((EditText) activity.findViewById(R.id.input_edit)).setText("你好，世界");
        // Going by the asserts, position 0 gives English and position 3 gives Korean, and the
        // second call overwrites the first result in the same view.
        translate(activity, 0);
        assertEquals("hello, world", result.getText().toString());
        translate(activity, 3);
        assertEquals("안녕하세요, 세계", result.getText().toString());

        // The copy button copies the text shown now, which is the Korean result of the last call.
        activity.findViewById(R.id.copy_btn).performClick();
        assertEquals("안녕하세요, 세계", AppRoute.clipboard());
        assertEquals(activity.getString(R.string.copy_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emptyTextIsNotSent() {
        TranActivity activity = AppRoute.open("翻译");
        ((EditText) activity.findViewById(R.id.input_edit)).setText("  ");
        activity.findViewById(R.id.translate_btn).performClick();
        // Runs every task waiting on the main looper, so anything the click posted has finished
        // before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        // The bar is still hidden, which shows no translation was started.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(activity.getString(R.string.please_input_text),
                AppRoute.snackbar(activity));
    }
}
