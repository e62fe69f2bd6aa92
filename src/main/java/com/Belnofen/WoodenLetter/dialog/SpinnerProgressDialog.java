/*
 * Wraps an AlertDialog.Builder around the dialog_progress layout, which holds a spinner, a title
 * and a message. The setters configure the builder or the views before show() creates the real
 * dialog. getPositiveButton and dismiss use that dialog, so they work only after show(). animateIn
 * fades the spinner in and slides the message 72 dp to the right to make room, then turns that
 * offset into a left margin. animateOut reverses this, with the message ending 8 dp from the left.
 * Both casts assume the message view sits in a FrameLayout.
 */
package com.Belnofen.WoodenLetter.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.song.woodbox.R;

public class SpinnerProgressDialog {

    private AlertDialog dialog;
    private final Context context;
    private AlertDialog.Builder builder;
    private LinearLayout contentView;
    private ProgressBar progressBar;
    private TextView messageView;
    private TextView titleView;
    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays 0,
     * which equals View.VISIBLE, so show() animates the spinner in.
     */
    private int visibility;

    public SpinnerProgressDialog(Context context, int visibility) {
        builder = new AlertDialog.Builder(context);
        contentView = (LinearLayout) View.inflate(context, R.layout.dialog_progress, null);
        progressBar = contentView.findViewById(R.id.dialogPgsBar);
        messageView = contentView.findViewById(R.id.dlgMsgTvw);
        titleView = contentView.findViewById(R.id.dlgTitleTvw);
        builder.setView(contentView);
        this.visibility = visibility;
        this.context = context;
    }

    public SpinnerProgressDialog(Context context) {
        builder = new AlertDialog.Builder(context);
        contentView = (LinearLayout) View.inflate(context, R.layout.dialog_progress, null);
        progressBar = contentView.findViewById(R.id.dialogPgsBar);
        messageView = contentView.findViewById(R.id.dlgMsgTvw);
        titleView = contentView.findViewById(R.id.dlgTitleTvw);
        builder.setView(contentView);
        this.context = context;
    }

    public SpinnerProgressDialog setTitle(int textResId) {
        titleView.setText(context.getString(textResId));
        return this;
    }

    /**
     * Builder settings take effect only when show() creates the dialog, so buttons and
     * cancelability must be set before show().
     */
    public SpinnerProgressDialog setPositiveButton(int textResId, DialogInterface.OnClickListener listener) {
        builder.setPositiveButton(textResId, listener);
        return this;
    }

    public SpinnerProgressDialog setMessage(String string) {
        messageView.setText(string);
        return this;
    }

    public SpinnerProgressDialog setCancelable(boolean cancelable) {
        builder.setCancelable(cancelable);
        return this;
    }

    public void animateOut() {
        // The spinner fades from fully visible to invisible over 600 ms while the message slides
        // in step with it.
        ObjectAnimator alpha = ObjectAnimator.ofFloat(progressBar, "alpha", 1, 0);
        alpha.setDuration(600);
        alpha.start();
        // The slide starts from the view's current left position, 72 dp after animateIn, and ends
        // at 8 dp. Clearing the margin at start keeps the text drawn where it was while the
        // translation carries it across.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(messageView, "translationX", messageView.getLeft(), ScreenUtil.dp2px(context, 8));
        translationX.setDuration(600);
        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageView.getLayoutParams();
                params.leftMargin = 0;
                messageView.setLayoutParams(params);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translationX.start();
    }

    public SpinnerProgressDialog setMessageRes(int resId) {
        messageView.setText(context.getString(resId));
        return this;
    }

    public void animateIn() {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(progressBar, "alpha", 0, 1);
        alpha.setDuration(600);
        alpha.start();
        // Starts from 0 and ends at 72 dp. The end listener converts this into layout position.
        ObjectAnimator translationX = ObjectAnimator.ofFloat(messageView, "translationX", 0, ScreenUtil.dp2px(context, 72));
        translationX.setDuration(600);
        translationX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Replacing the translation with a 72 dp left margin leaves the text where it is
                // drawn while its layout position now matches. The next animateOut reads that
                // position through getLeft.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) messageView.getLayoutParams();
                params.leftMargin = ScreenUtil.dp2px(context, 72);
                messageView.setLayoutParams(params);
                messageView.setTranslationX(0);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        translationX.start();
    }

    public Button getPositiveButton() {
        return dialog.getButton(AlertDialog.BUTTON_POSITIVE);
    }

    public SpinnerProgressDialog show() {
        // Passing View.GONE hides the spinner at once with no animation and leaves the message
        // unshifted. Any other value runs animateIn before the dialog appears.
        if (visibility == View.GONE) {
            messageView.setTranslationX(0);
            progressBar.setAlpha(0);
        } else {
            animateIn();
        }
        // The dialog exists only from here, so getPositiveButton and dismiss would have nothing to
        // act on before this call.
        dialog = builder.show();
        return this;
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
