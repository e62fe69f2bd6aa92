package com.Belnofen.WoodenLetter.view;

import android.content.Context;

public class ColorTitleView extends net.lucode.hackware.magicindicator.b.a.d.a_2 {
    /**
     * Fraction of the scroll at which the text color switches; the two progress methods pick the
     * colors in opposite order.
     */
    private float changePercent=0.5f;
    public ColorTitleView(Context context) {
        super(context);
    }

    @Override
    public void a(int index, int totalCount) {

    }

    @Override
    public void a(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(leavePercent>=changePercent?b:a);
    }

    @Override
    public void b(int index, int totalCount) {

    }

    @Override
    public void b(int index, int totalCount, float leavePercent, boolean leftToRight) {
        setTextColor(leavePercent>=changePercent?a:b);
    }
    public float getChangePercent() {
        return changePercent;
    }

    public void setChangePercent(float changePercent) {
        this.changePercent = changePercent;
    }
}
