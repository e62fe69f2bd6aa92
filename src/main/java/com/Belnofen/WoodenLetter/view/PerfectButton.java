/*
 * Card-shaped button that inflates a layout holding a text view and an icon view and sets them up
 * from XML attributes: elevation, corner radius (4 dp by default), text color (white by default),
 * background color, text, icon and icon tint. The background color goes on the inflated container,
 * not the card, and setBackgroundColor follows the same rule.
 */
package com.Belnofen.WoodenLetter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.res.StyleAttrs;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.song.woodbox.R;

public class PerfectButton extends CardView {
    private ViewGroup container;
    private int backgroundColor;
    private TextView textView;
    private AppCompatImageView iconView;

    public PerfectButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context,attrs,0);
        container = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.mybutton, null);
        textView = container.findViewById(R.id.myButtonTvw);
        iconView = container.findViewById(R.id.list_item_simple_icon_ivw);
        TypedArray a = context.obtainStyledAttributes(attrs, StyleAttrs.PerfectButton);
        setCardElevation(a.getDimension(R.styleable.PerfectButton_buttonElevation,0));
        setRadius(a.getDimension(R.styleable.PerfectButton_buttonRadius, ScreenUtil.dp2px(context,4)));
        textView.setTextColor(a.getColor(R.styleable.PerfectButton_buttonTextColor, Color.WHITE));
        // 0 doubles as "not set", so an explicitly transparent buttonColor is skipped and the
        // layout's own background remains.
        int bkColor = a.getColor(R.styleable.PerfectButton_buttonColor, 0);
        if (bkColor!=0)container.setBackgroundColor(bkColor);
        textView.setText(a.getString(R.styleable.PerfectButton_buttonText));
        int iconResId = a.getResourceId(R.styleable.PerfectButton_buttonIcon, -1);
        // Without an icon the view is GONE, so it takes no space beside the text.
        if (iconResId==-1)iconView.setVisibility(GONE);
        else iconView.setImageResource(iconResId);
        // -1 is also the int for opaque white (0xFFFFFFFF), so a white tint is treated as no tint.
        int tintColor = a.getColor(R.styleable.PerfectButton_buttonIconTint, -1);
        if (tintColor!=-1) iconView.setColorFilter(tintColor);
        a.recycle();
        addView(container);
    }

    /**
     * Reflects only setBackgroundColor calls; a color from the XML attribute is not stored, so in
     * that case this returns 0.
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public void setBackgroundColor(@ColorInt int backgroundColor) {
        container.setBackgroundColor(backgroundColor);
        this.backgroundColor = backgroundColor;
    }

    public void setText(@StringRes int resId){
        textView.setText(resId);
    }

    public void setTextColor(@ColorInt int color){
        textView.setTextColor(color);
    }
}
