package com.Belnofen.WoodenLetter.program;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.Belnofen.WoodenLetter.dialog.AppBottomSheetDialog;
import com.Belnofen.WoodenLetter.dialog.ProgressDialog3;
import com.song.woodbox.R;

import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Click handler of the generate button. It keeps the dialog views because the task reads width,
 * height and delay from them while it runs.
 */
class GifActivity$2 implements View.OnClickListener {
    final GifActivity activity;
    final EditText widthEdit;
    final EditText heightEdit;
    final DiscreteSeekBar seekBar;
    final AppBottomSheetDialog dialog;
    /**
     * Created in onClick before execute, so it exists for every UI callback of the task.
     */
    ProgressDialog3 progressDialog = null;

    GifActivity$2(GifActivity activity, EditText widthEdit, EditText heightEdit, DiscreteSeekBar seekBar, AppBottomSheetDialog dialog) {
        this.activity = activity;
        this.widthEdit = widthEdit;
        this.heightEdit = heightEdit;
        this.seekBar = seekBar;
        this.dialog = dialog;
    }

    private static void cancelTask(@SuppressLint("StaticFieldLeak") AsyncTask stringAsyncTask, DialogInterface dialog, int which) {

        stringAsyncTask.cancel(true);
    }

    @Override
    public void onClick(View view) {

        final AsyncTask<List<String>, Integer, String> stringAsyncTask = new GifActivity$2$1(this);
        // The dialog is dismissed, but its seek bar and edit texts are still read by the task.
        dialog.dismiss();
        progressDialog = new ProgressDialog3(activity.activity4);
        progressDialog.setTitle(R.string.generateing);
        progressDialog.setNegativeButton(android.R.string.cancel, (dialog1, which) -> cancelTask(stringAsyncTask, dialog1, which));
        progressDialog.create();
        stringAsyncTask.execute(activity.adapter.getItems());
    }
}
