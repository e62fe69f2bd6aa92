// Stand-in for MagicIndicator's WrapPagerIndicator, which no registry serves: a filled rounded
// rectangle around the current title's text that slides along as the pager scrolls.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;

import java.util.ArrayList;
import java.util.List;

public class WrapPagerIndicator extends View implements IPagerIndicator {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float horizontalPadding;
    private final float verticalPadding;
    private List<RectF> titleTextBounds = new ArrayList<>();

    public WrapPagerIndicator(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        horizontalPadding = 10 * density;
        verticalPadding = 6 * density;
    }

    public void setFillColor(int fillColor) {
        paint.setColor(fillColor);
        invalidate();
    }

    @Override
    public void onPositionDataProvide(List<RectF> titleTextBounds) {
        this.titleTextBounds = titleTextBounds;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (titleTextBounds.isEmpty()) {
            return;
        }
        RectF current = titleTextBounds.get(Math.min(position, titleTextBounds.size() - 1));
        RectF next = titleTextBounds.get(Math.min(position + 1, titleTextBounds.size() - 1));
        rect.set(current.left + (next.left - current.left) * positionOffset - horizontalPadding,
                current.top - verticalPadding,
                current.right + (next.right - current.right) * positionOffset + horizontalPadding,
                current.bottom + verticalPadding);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The corner radius is always half the rectangle's height here. MagicIndicator's
        // WrapPagerIndicator uses that only until setRoundRadius gives another.
        canvas.drawRoundRect(rect, rect.height() / 2, rect.height() / 2, paint);
    }
}
