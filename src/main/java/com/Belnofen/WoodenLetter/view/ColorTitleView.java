/*
 * Pager title that snaps its text color at a threshold rather than blending: onEnter and onLeave
 * compare the transition fraction with changePercent and pick the selected or normal color, while
 * onSelected and onDeselected leave the color untouched.
 */
package com.Belnofen.WoodenLetter.view;

import android.content.Context;

public class ColorTitleView extends net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView {
    private float changePercent=0.5f;
    public ColorTitleView(Context context) {
        super(context);
    }

    @Override
    public void onSelected(int index, int totalCount) {

    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        // With the default 0.5, a leave fraction of 0.6 shows the normal color and 0.4 keeps the
        // selected one.
        setTextColor(leavePercent>=changePercent?mNormalColor:mSelectedColor);
    }

    @Override
    public void onDeselected(int index, int totalCount) {

    }

    @Override
    public void onEnter(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(leavePercent>=changePercent?mSelectedColor:mNormalColor);
    }
    public float getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }
}
