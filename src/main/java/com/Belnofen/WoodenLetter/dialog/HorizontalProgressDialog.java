/*
 * Shows a horizontal progress bar inside a support AlertDialog, with a "done/max" count, a rounded
 * percentage and an optional message. The constructor inflates the layout and keeps its views. The
 * title and button setters only configure the builder, so they must be called before show(), which
 * builds and shows the dialog. The progress and message setters change views directly and belong
 * on the main thread. The Async variants post them to the main looper, so a worker thread can
 * report progress.
 */
package com.Belnofen.WoodenLetter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.view.View;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.view.LoadingTextView;
import com.song.woodbox.R;

public class HorizontalProgressDialog
{
    android.support.v7.app.AlertDialog dialog;
    android.support.v7.app.AlertDialog.Builder builder;
    ContentLoadingProgressBar progressBar;
    private TextView progressView, percentView;
    /**
     * The denominator for both the count text and the percentage; it stays 100 until setMax
     * changes it.
     */
    int max = 100;
    private LoadingTextView messageView;
    public HorizontalProgressDialog(Context context)
    {
        this.builder = new android.support.v7.app.AlertDialog.Builder(context);
        // The context must be a BaseActivity, because this cast throws for any other context.
        View dialogView = ((BaseActivity)context).getLayoutInflater().inflate(R.layout.dialog_progress_horiz, null);
        this.builder.setView(dialogView);
        progressBar = dialogView.findViewById(R.id.progress);
        percentView = dialogView.findViewById(R.id.percent_tvw);
        progressView = dialogView.findViewById(R.id.progress_tvw);
        messageView = dialogView.findViewById(R.id.message_tvw);
    }

    public HorizontalProgressDialog setTitle(int resId)
    {
        this.builder.setTitle(resId);
        return this;
    }

    public HorizontalProgressDialog setTitleText(String title)
    {
        this.builder.setTitle(title);
        return this;
    }

    public HorizontalProgressDialog show()
    {
        this.dialog = builder.show();
        return this;
    }

    public HorizontalProgressDialog setNegativeButton(int text, DialogInterface.OnClickListener onButtonClick)
    {
        this.builder.setNegativeButton(text, onButtonClick);
        return this;
    }

    public HorizontalProgressDialog setPositiveButton(int text, DialogInterface.OnClickListener onButtonClick)
    {
        this.builder.setPositiveButton(text, onButtonClick);
        return this;
    }

    public void showLoadingText()
    {
        this.messageView.toggleLoading();
    }

    public void setMax(int max)
    {
        this.max = max;
        progressBar.setMax(max);
        // Only the count text is reset to zero here; the bar keeps whatever progress it already
        // had.
        progressView.setText("0/" + max);
    }

    public void advanceProgress()
    {
        // The next value is read back from the bar itself, so repeated calls count up one at a
        // time from the bar's current position.
        setProgress(progressBar.getProgress() + 1);
    }

    public void runOnUiThread(Runnable runnable)
    {
        // A new Handler on the main looper is made for each call; runnables posted this way run in
        // the order they were posted.
        new Handler(builder.getContext().getMainLooper()).post(runnable);
    }

    public void advanceAsync()
    {
        runOnUiThread(this::advanceOnUi);
    }

    public void setMessageAsync(String message)
    {
        runOnUiThread(() -> setMessageOnUi(message));
    }

    private void advanceOnUi()
    {
        advanceProgress();
    }

    private void setMessageOnUi(String message)
    {
        setMessage(message);
    }

    public void setProgress(int progress)
    {
        progressBar.setProgress(progress);
        progressView.setText(progress + "/" + max);
        // Float division keeps the fraction, where int division would give 0 below max. For
        // example, progress 1 of max 3 gives 0.333 × 100 = 33.3, which rounds to 33%.
        percentView.setText(Math.round((float) progress / max * 100) + "%");
    }

    public void setMessage(String message)
    {
        messageView.setText(message);
        // The message view may start hidden; the first message shown makes it visible.
        if (messageView.getVisibility() == View.GONE)
        {
            messageView.setVisibility(View.VISIBLE);
        }
    }

    public void dismiss()
    {
        // dialog is only assigned in show(), so calling this earlier does nothing.
        if (dialog != null)
        {
            dialog.dismiss();
        }
    }
}
