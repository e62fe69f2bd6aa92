/*
 * Base class for the app's bottom sheets: it applies the BottomSheetEdit style and keeps the host
 * Activity. It also keeps its own reference to whatever view becomes the content. Subclasses read
 * contentView after calling one of the setContentView overrides. show() clears the sheet
 * container's background and binds an optional close view.
 */
package com.Belnofen.WoodenLetter.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.song.woodbox.R;

public class AppBottomSheetDialog extends BottomSheetDialog {
    /**
     * Stays null until one of the setContentView overrides runs. show, setRoundedBackground and
     * the subclasses all dereference it.
     */
    View contentView;
    Activity activity;
    public AppBottomSheetDialog(Activity context) {
        super(context, R.style.BottomSheetEdit);
        this.activity = context;
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    public void setFullHeight() {
        // The display's full height is used as the peek height, so the sheet opens showing as much
        // of its content as fits on screen instead of the default peek.
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // Passes the default display height to the sheet's behaviour.
        BottomSheetBehavior behavior = BottomSheetBehavior.from(getDelegate().findViewById(R.id.design_bottom_sheet));
        behavior.setPeekHeight(height);
    }

    public AppBottomSheetDialog setRoundedBackground(){
        contentView.setBackgroundResource(R.drawable.top_round_8dp);
        return this;
    }
    public View getContentView() {
        return contentView;
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflating here, instead of passing the id straight to the superclass, lets the dialog
        // keep a reference to the root view.
        contentView = LayoutInflater.from(activity).inflate(layoutResID, null);
        super.setContentView(contentView);
    }

    @Override
    public void setContentView(View contentView) {
        this.contentView = contentView;
        super.setContentView(contentView);
    }

    @Override
    public void show() {
        // The parent exists only after super.show has attached the content. Making it transparent
        // lets contentView's own background, such as the rounded one, show through.
        super.show();
        ((ViewGroup) contentView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        View closeView = contentView.findViewById(R.id.dialog_close_view);
        if (closeView != null) {
            closeView.setOnClickListener(view -> onCloseClicked(view));
        }
    }
}
