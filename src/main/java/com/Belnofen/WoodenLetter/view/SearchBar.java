/*
 * Search bar that appears from the center of an anchor view with a circular reveal and hides the
 * same way. setAnchorView must be called first, because it wires the anchor's click to expand and
 * collapse reads the anchor's bounds. Expand shows the bar, then focuses the text field and raises
 * the keyboard once the reveal ends. The back button collapses the bar, hides the keyboard and
 * reports onSearchClosed. A clear button fades in when text appears and fades out when the text is
 * emptied, and the keyboard's search action passes the text to the listener.
 */
package com.Belnofen.WoodenLetter.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.song.woodbox.R;

import java.util.Objects;

public class SearchBar extends FrameLayout {
    private Context context;
    private LinearLayout container;
    private AppCompatEditText editText;
    private AppCompatImageView backButton,clearButton;
    private boolean shown = true;
    private SearchBarListener listener;
    private View anchorView;
    public SearchBar(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
        setBackgroundColor(Color.WHITE);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.search_bar, null);
        addView(container);
        // Children are taken by index, so search_bar must keep the back button, edit text and
        // clear button as its first three children in that order.
        backButton= (AppCompatImageView) container.getChildAt(0);
        editText=(AppCompatEditText) container.getChildAt(1);
        clearButton=(AppCompatImageView) container.getChildAt(2);
        clearButton.setOnClickListener(this::clearText);
        backButton.setOnClickListener(this::collapse);
        editText.setOnEditorActionListener(this::onEditorAction);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing "a" into an empty field fades the button from 0 to 1; typing "b" then
                // returns here because alpha is already above 0; clearing the text fades it from 1
                // to 0.
                if (s.length()>0&&clearButton.getAlpha()>0) return;
                ObjectAnimator animator = ObjectAnimator.ofFloat(clearButton, "alpha",
                        s.length() == 0 ? 1 : 0, s.length() == 0 ? 0 : 1);
                animator.setDuration(600);
                animator.setInterpolator(new AccelerateInterpolator());
                animator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // A GONE button would not show the fade-in, so it is made visible first.
                        if (clearButton.getVisibility()==GONE)
                            clearButton.setVisibility(VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // An alpha of exactly 0 means a fade-out finished, so only then does the
                        // button leave the layout.
                        clearButton.setVisibility(clearButton.getAlpha()==0?GONE:VISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                animator.start();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId==EditorInfo.IME_ACTION_SEARCH)
            if (listener!=null)listener.onSearch(v.getText().toString());
        // Returning false leaves the action unconsumed, so the editor's default handling still
        // runs after onSearch.
        return false;
    }

    private void collapse(View v) {
        if (listener!=null)listener.onSearchClosed();
        ((InputMethodManager)Objects.requireNonNull(context.getSystemService(Context.INPUT_METHOD_SERVICE)))
                .hideSoftInputFromWindow(editText.getWindowToken(), 0);
        shown =true;
        // Center of the anchor taken from its bounds, which are in its parent's coordinates and
        // are used as the reveal center inside this bar.
        int cx=(anchorView.getLeft()+anchorView.getRight())/2;
        int cy=(anchorView.getTop()+anchorView.getBottom())/2;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            // Distance from that center to the bar's top-left corner: with cx 900 and cy 60 it is
            // about 902.
            float finalRadius = (float) Math.sqrt(cx * cx + cy * cy);
            Animator animator = ViewAnimationUtils.createCircularReveal(this, cx, cy, finalRadius, 0);
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hiding waits for the shrink to end; setting GONE earlier would cut the
                    // animation off.
                    setVisibility(GONE);
                    shown = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }
    private void clearText(View v) {
        editText.setText("");
    }

    /**
     * Replaces any click listener the anchor had; collapse later reads this anchor's bounds.
     */
    public void setAnchorView(View anchorView) {
        this.anchorView=anchorView;
        anchorView.setOnClickListener(this::expand);
    }

    /**
     * Follows the view's visibility, not the shown flag.
     */
    public boolean isSearchVisible() {
        return getVisibility()==VISIBLE;
    }

    /**
     * Goes through the same path as tapping back: listener, keyboard hiding and the shrink
     * animation.
     */
    public void pressBack() {
        backButton.performClick();
    }

    public void expand(View v) {
        if (listener!=null)listener.onSearchOpened();
        int cx=(v.getLeft()+v.getRight())/2;
        int cy=(v.getTop()+v.getBottom())/2;
        // Made visible before the reveal starts, so the growing circle has something to show.
        setVisibility(VISIBLE);
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            float finalRadius = (float) Math.sqrt(cx * cx + cy * cy);
            Animator animator = ViewAnimationUtils.createCircularReveal(this, cx, cy,0, finalRadius);
            animator.setDuration(500);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // toggleSoftInput flips the keyboard state, so it shows the keyboard only if
                    // the keyboard is hidden when the reveal ends.
                    editText.setFocusable(true);
                    editText.setFocusableInTouchMode(true);
                    editText.requestFocus();
                    ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }
            });
            animator.start();
        }
    }

    /**
     * May be left unset; each callback site checks for null.
     */
    public void setSearchBarListener(SearchBarListener listener) {
        this.listener = listener;
    }

    public interface SearchBarListener{
        void onSearchOpened();
        void onSearch(String keyWord);
        void onSearchClosed();
    }
}
