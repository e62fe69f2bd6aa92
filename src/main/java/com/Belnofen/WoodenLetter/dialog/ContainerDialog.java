/*
 * A bottom sheet that hosts arbitrary layouts inside a container, with a title, an icon and a
 * floating action button. The fab forwards clicks to closeListener. If no listener has been set
 * when show runs, the fab becomes a close button with a close icon. dismiss can be switched to
 * hide instead, so the same dialog and its inflated content can be shown again.
 */
package com.Belnofen.WoodenLetter.dialog;

import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.song.woodbox.R;

public class ContainerDialog extends AppBottomSheetDialog {
    private LinearLayout container;
    private FloatingActionButton fab;
    private TextView titleView;
    private ImageView iconView;
    private ContainerClickListener closeListener;
    /**
     * When true, dismiss() only hides the window instead of dismissing it; toggled by
     * enableHideOnDismiss and disableHideOnDismiss.
     */
    private boolean hideOnDismiss;
    private BaseActivity hostActivity;

    public ContainerDialog(BaseActivity context) {
        super(context);
        this.hostActivity = context;
        setContentView(R.layout.action_dialog_container);
        container = findViewById(R.id.containerLLy);
        fab = findViewById(R.id.fab);
        titleView = findViewById(R.id.title_tvw);
        iconView = findViewById(R.id.list_item_simple_icon_ivw);
        // The fab delegates to whatever closeListener holds when it is tapped, so a listener set
        // later still takes effect.
        fab.setOnClickListener(view -> notifyClose(view));
    }

    private void onDefaultFabClicked(View view) {
        dismiss();
    }

    private void notifyClose(View view) {
        closeListener.onClick(view);
    }

    public ContainerDialog addContentLayout(int layoutId) {
        // The layout is inflated directly into the container, so each call appends another copy
        // after the earlier ones.
        hostActivity.getLayoutInflater().inflate(layoutId, container);
        return this;
    }

    public ContainerDialog setTitle(String title) {
        titleView.setText(title);
        return this;
    }

    public void setCloseListener(ContainerClickListener closeListener) {
        this.closeListener = closeListener;
    }

    public ContainerDialog setFabIcon(int iconId) {
        fab.setImageResource(iconId);
        return this;
    }

    public ContainerDialog setTitleRes(int titleRes) {
        return setTitle(hostActivity.getString(titleRes));
    }

    @Override
    public void dismiss() {
        // Hiding keeps the dialog and its views alive for a later show(), which is what
        // enableHideOnDismiss is for.
        if (this.hideOnDismiss) {
            hide();
        } else {
            super.dismiss();
        }
    }

    public ContainerDialog setIconRes(int iconRes) {
        iconView.setImageResource(iconRes);
        return this;
    }

    public ContainerDialog enableHideOnDismiss() {
        this.hideOnDismiss = true;
        return this;
    }

    public void disableHideOnDismiss() {
        this.hideOnDismiss = false;
    }

    @Override
    public void show() {
        super.show();
        // without a custom listener the fab acts as a close button
        if (closeListener == null) {
            setFabIcon(R.drawable.ic_close_white_16dp);
            setCloseListener(view -> onDefaultFabClicked(view));
        }
    }

    public interface ContainerClickListener {
        void onClick(View view);
    }
}
