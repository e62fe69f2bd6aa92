/*
 * Wraps one indefinite Snackbar, built in the constructor, with a ProgressBar inserted before its
 * message to show work in progress. Calls chain: set the message and show, call fadeOutProgress
 * when the work finishes, then dismiss or dismissDelayed.
 */
package com.Belnofen.WoodenLetter.view;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.support.annotation.StringRes;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.design.widget.SnackbarContentLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.ScreenUtil;

public class SnackbarHelper {
    private Snackbar snackbar;
    private ProgressBar progressBar;
    private TextView messageView;
    private Activity activity;
    /**
     * Uses the activity's root view; Snackbar.make walks up from the given view to find a parent
     * to attach to.
     */
    public SnackbarHelper(BaseActivity baseActivity) {
        this(baseActivity.getRootView(),baseActivity);
    }

    public SnackbarHelper(Activity activity, ViewGroup viewContainer) {
        this(viewContainer, activity);
    }

    public SnackbarHelper(ViewGroup viewContainer, Activity activity){
        this.activity=activity;
        snackbar= Snackbar.make(viewContainer,"", BaseTransientBottomBar.LENGTH_INDEFINITE);
        // Reaches into the Snackbar's view tree by index: the layout's first child is the content
        // layout, whose first child is the message text. The text is fetched before the progress
        // bar is inserted at index 0, which would otherwise shift it.
        Snackbar.SnackbarLayout snackbarLayout=(Snackbar.SnackbarLayout) snackbar.getView();
        SnackbarContentLayout contentLayout=(SnackbarContentLayout) snackbarLayout.getChildAt(0);
        messageView= (TextView) contentLayout.getChildAt(0);
        int dp12= ScreenUtil.dp2px(this.activity,12);
        // No left padding, since the progress bar now sits at the left edge.
        contentLayout.setPadding(0,dp12,dp12,dp12);
        progressBar=new ProgressBar(this.activity);
        contentLayout.addView(progressBar,0);
    }
    public SnackbarHelper fadeOutProgress(){
        AlphaAnimation animation=new AlphaAnimation(1,0);
        animation.setDuration(600);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Reads the bar's left before hiding it, then animates the message's translationX
                // from the message's current left to that value over 1200 ms.
                int left=progressBar.getLeft();
                progressBar.setVisibility(View.GONE);
                ObjectAnimator animator=ObjectAnimator.ofFloat(messageView,"translationX",messageView.getLeft(),left);
                animator.setDuration(1200);
                animator.start();
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        progressBar.startAnimation(animation);
        return this;
    }
    public SnackbarHelper setMessage(@StringRes int res){
        snackbar.setText(activity.getString(res));
        return this;
    }
    public SnackbarHelper setMessage(String message){
        snackbar.setText(message);
        return this;
    }
    public SnackbarHelper show(){
        snackbar.show();
        return this;
    }
    public void dismiss(){
        snackbar.dismiss();
    }
    /**
     * Waits 3 seconds on a new thread, then dismisses on the UI thread through runOnUiThread; if
     * interrupted, it prints the stack trace and dismisses at once.
     */
    public void dismissDelayed(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        snackbar.dismiss();
                    }
                });
            }
        }).start();
    }
}
