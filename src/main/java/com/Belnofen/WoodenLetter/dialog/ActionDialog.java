/*
 * A configurable bottom-sheet dialog built on the dialog_action layout, with builder-style setters
 * that mostly return the dialog for chaining. Each optional section (icon, list, button bar, menu
 * icon) is revealed the first time a setter finds it GONE and gives it content. The same check
 * decides one-time padding changes. For that reason, call setMessage or setAdapter before adding
 * buttons if you want the message or list padding applied. Button clicks run the caller's listener
 * and then dismiss the dialog. InputDialog extends this class and reuses its contentView and
 * titleView.
 */
package com.Belnofen.WoodenLetter.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.song.woodbox.R;

public class ActionDialog extends AppBottomSheetDialog {
    /**
     * Package-private rather than private because InputDialog assigns it again after inserting its
     * own layout.
     */
    TextView titleView;
    private TextView subTitleView;
    private TextView messageView;
    private final RecyclerView listView;
    private final ImageView iconView;
    private ImageView menuIconView;
    private ConstraintLayout buttonBar;
    /**
     * Read only in showIcon when the icon first becomes visible, so setKeepIconColor must be
     * called before setIcon or setIconRes to have any effect.
     */
    private boolean keepIconColor;

    public ActionDialog(Activity context) {
        super(context);
        // Going through super.setContentView(int) lets AppBottomSheetDialog inflate the layout and
        // store it in contentView, which every findViewById below depends on.
        super.setContentView(R.layout.dialog_action);
        titleView = contentView.findViewById(R.id.title_tvw);
        subTitleView = contentView.findViewById(R.id.sub_title_tvw);
        messageView = contentView.findViewById(R.id.dialog_bottom_title_message_tvw);
        listView = contentView.findViewById(R.id.dialog_recycler_view);
        iconView = contentView.findViewById(R.id.list_item_simple_icon_ivw);
        menuIconView = contentView.findViewById(R.id.dialog_menu_ivw);
        buttonBar = contentView.findViewById(R.id.button_bar);
        View closeView = contentView.findViewById(R.id.dialog_close_view);
        // The close view is optional in the layout. If it is absent, only the buttons or a back or
        // outside tap close the sheet.
        if (closeView != null) {
            closeView.setOnClickListener(view -> onCloseClicked(view));
        }
    }

    /**
     * The clicked view is ignored, and the popup is already anchored to menuIconView.
     */
    private static void showPopupMenu(PopupMenu popupMenu, View v) {
        popupMenu.show();
    }

    @Override
    public void setTitle(int titleId) {
        setTitleRes(titleId);
    }

    /**
     * A null negative listener is allowed: the click then only dismisses the dialog.
     */
    private void onNegativeClicked(ActionClickListener actionClickListener, View v) {
        if (actionClickListener != null) {
            actionClickListener.onClick();
        }
        dismiss();
    }

    /**
     * The positive listener is invoked without a null check, so it must be non-null.
     */
    private void onPositiveClicked(ActionClickListener actionClickListener, View v) {
        actionClickListener.onClick();
        dismiss();
    }

    private void onCloseClicked(View v) {
        dismiss();
    }

    /**
     * The tint is applied only on the change from GONE to VISIBLE. Later icon changes keep
     * whatever tint decision was made the first time.
     */
    private void showIcon() {
        if (this.iconView.getVisibility() == View.GONE) {
            this.iconView.setVisibility(View.VISIBLE);
            if (!keepIconColor) this.iconView.setColorFilter(ColorUtils.getSecondaryColor(activity));
        }
    }

    public ActionDialog setCustomView(int resId) {
        // The view is inflated with no parent and then inserted by addCustomView at child index 2.
        return addCustomView(activity.getLayoutInflater().inflate(resId, null));
    }

    public ActionDialog setPositiveButton(int positiveTextId, ActionClickListener positiveListener) {
        return setPositiveButton(getContext().getString(positiveTextId), positiveListener);
    }

    public ActionDialog setPositiveButton(String s, ActionClickListener positiveListener) {
        setPositiveListener(positiveListener);
        getPositiveButton().setText(s);
        return this;
    }

    public ActionDialog setIcon(Drawable icon) {
        this.iconView.setImageDrawable(icon);
        showIcon();
        return this;
    }

    public ActionDialog setAdapter(RecyclerView.Adapter adapter) {
        // A LinearLayoutManager is installed only the first time the list is shown, and
        // setLayoutManager can replace it afterwards.
        if (listView.getVisibility() == View.GONE) {
            listView.setVisibility(View.VISIBLE);
            listView.setLayoutManager(new LinearLayoutManager(activity));
        }
        listView.setAdapter(adapter);
        return this;
    }

    public ActionDialog addCustomView(View customView) {
        ((ViewGroup) contentView).addView(customView, 2);
        return this;
    }

    public ActionDialog setPositiveListener(ActionClickListener positiveListener) {
        // Padding is adjusted only when the bar is first revealed. With p = dp2px(8), the message
        // gets 4p left and right and p top and bottom. For example, at density 2, p = 16 px,
        // giving 64 px sides. The bar gets 3p bottom padding only if the list is already visible.
        if (buttonBar.getVisibility() == View.GONE) {
            buttonBar.setVisibility(View.VISIBLE);
            //如果显示消息，则设置消息的padding
            if (messageView.getVisibility() == View.VISIBLE) {
                int paddingHorizontal = ScreenUtil.dp2px(activity, 8);
                messageView.setPadding(paddingHorizontal * 4, paddingHorizontal, paddingHorizontal * 4, paddingHorizontal);
            }
            if (listView.getVisibility() == View.VISIBLE) {
                int paddingHorizontal = ScreenUtil.dp2px(activity, 8);
                buttonBar.setPadding(paddingHorizontal * 4, 0, paddingHorizontal * 4, paddingHorizontal * 3);
            }
        }
        getPositiveButton().setOnClickListener(view -> onPositiveClicked(positiveListener, view));
        return this;
    }

    public ActionDialog setMessageRes(Integer messageRes) {
        setMessage(activity.getString(messageRes));
        return this;
    }

    /**
     * Unlike the other setters this returns void, so it ends a call chain. It also unhides the
     * message, which setPositiveListener and setNegativeListener check.
     */
    public void setMessage(String s) {
        messageView.setText(s);
        messageView.setVisibility(View.VISIBLE);
    }

    public ActionDialog setKeepIconColor(boolean keep) {
        this.keepIconColor = keep;
        return this;
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.listView.setLayoutManager(layoutManager);
    }

    /**
     * A new PopupMenu is built on every call, and each string is added with default ids. The
     * listener must therefore tell items apart by their title.
     */
    public void setMenuItems(String[] s, PopupMenu.OnMenuItemClickListener itemClickListener) {
        final PopupMenu popupMenu = new PopupMenu(activity, menuIconView);
        Menu menu = popupMenu.getMenu();
        for (String str : s) {
            menu.add(str);
        }
        popupMenu.setOnMenuItemClickListener(itemClickListener);
        if (this.menuIconView.getVisibility() == View.GONE) {
            this.menuIconView.setVisibility(View.VISIBLE);
        }
        this.menuIconView.setOnClickListener(view -> showPopupMenu(popupMenu, view));
    }

    public ActionDialog setNegativeButton(int textResId, ActionClickListener actionClickListener) {
        setNegativeListener(actionClickListener);
        getNegativeButton().setText(textResId);
        return this;
    }


    /**
     * Unlike the positive path, this adds no button-bar padding when the list is shown. It also
     * unhides the negative button itself, not just the bar.
     */
    public ActionDialog setNegativeListener(ActionClickListener negativeListener) {
        if (this.buttonBar.getVisibility() == View.GONE) {
            this.buttonBar.setVisibility(View.VISIBLE);
            //如果显示消息，则设置消息的padding
            if (messageView.getVisibility() == View.VISIBLE) {
                int paddingHorizontal = ScreenUtil.dp2px(activity, 8);
                messageView.setPadding(paddingHorizontal * 4, paddingHorizontal, paddingHorizontal * 4, paddingHorizontal);
            }
        }
        Button button = getNegativeButton();
        if (button.getVisibility() == View.GONE) {
            button.setVisibility(View.VISIBLE);
        }
        button.setOnClickListener(view -> onNegativeClicked(negativeListener, view));
        return this;
    }

    public ActionDialog setTitleString(String title) {
        titleView.setText(title);
        return this;
    }

    public ActionDialog setTitleRes(int titleId) {
        titleView.setText(titleId);
        return this;
    }

    public ActionDialog setIconRes(int resId) {
        iconView.setImageResource(resId);
        showIcon();
        return this;
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Width and height are both set to the same pixel count converted from dp, so the icon is
     * always square.
     */
    public ActionDialog setIconSize(int dp) {
        ViewGroup.LayoutParams layoutParams = iconView.getLayoutParams();
        int px = ScreenUtil.dp2px(activity, dp);
        layoutParams.height = layoutParams.width = px;
        iconView.setLayoutParams(layoutParams);
        return this;
    }

    /**
     * The button is looked up from buttonBar on each call rather than cached, which is why both
     * button setters go through these getters.
     */
    public MaterialButton getNegativeButton() {
        return buttonBar.findViewById(R.id.negative_btn);
    }

    public MaterialButton getPositiveButton() {
        return buttonBar.findViewById(R.id.positive_btn);
    }

    public interface ActionClickListener {
        void onClick();
    }
}
