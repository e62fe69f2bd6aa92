// Stand-in for MagicIndicator's CommonNavigator, which no registry serves: a scrollable row of the
// adapter's titles over its indicator. It tells each title how the pager moves between pages and
// keeps the current title at the scroll pivot (a fraction of the navigator's width).
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    private final HorizontalScrollView scrollView;
    private final LinearLayout titleContainer;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private IPagerIndicator indicator;
    private float scrollPivotX = 0.5f;
    private int currentIndex;

    public CommonNavigator(Context context) {
        super(context);
        scrollView = new HorizontalScrollView(context);
        scrollView.setHorizontalScrollBarEnabled(false);
        titleContainer = new LinearLayout(context);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setScrollPivotX(float scrollPivotX) {
        this.scrollPivotX = scrollPivotX;
    }

    /**
     * Each call rebuilds the titles and indicator at that moment. Nothing here listens for later
     * changes to the adapter, unlike MagicIndicator, whose navigator registers an observer and
     * rebuilds itself when the adapter calls notifyDataSetChanged.
     */
    public void setAdapter(CommonNavigatorAdapter adapter) {
        Context context = getContext();
        FrameLayout content = new FrameLayout(context);
        indicator = adapter.getIndicator(context);
        if (indicator instanceof View) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        titleContainer.removeAllViews();
        titles.clear();
        for (int i = 0; i < adapter.getCount(); i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            titles.add(title);
            titleContainer.addView((View) title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        content.addView(titleContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        scrollView.removeAllViews();
        scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        onPageSelected(Math.min(currentIndex, Math.max(0, titles.size() - 1)));
    }

    /** The selected title and the rest, each also told it is fully entered or left. */
    public void onPageSelected(int position) {
        currentIndex = position;
        int count = titles.size();
        for (int i = 0; i < count; i++) {
            if (i == position) {
                titles.get(i).onSelected(i, count);
                titles.get(i).onEnter(i, count, 1f, true);
            } else {
                titles.get(i).onDeselected(i, count);
                titles.get(i).onLeave(i, count, 1f, true);
            }
        }
        if (titleContainer.getWidth() > 0) {
            onPageScrolled(position, 0, 0);
        }
    }

    /** position is the page on the left, positionOffset how far the pager is towards the next. */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int count = titles.size();
        if (position < 0 || position >= count) {
            return;
        }
        if (positionOffset > 0 && position + 1 < count) {
            if (currentIndex == position + 1) {
                titles.get(position + 1).onLeave(position + 1, count, 1 - positionOffset, false);
                titles.get(position).onEnter(position, count, 1 - positionOffset, false);
            } else {
                titles.get(position).onLeave(position, count, positionOffset, true);
                titles.get(position + 1).onEnter(position + 1, count, positionOffset, true);
            }
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
        View current = titleContainer.getChildAt(position);
        View next = titleContainer.getChildAt(Math.min(position + 1, count - 1));
        float centerX = current.getLeft() + current.getWidth() / 2f
                + (next.getLeft() + next.getWidth() / 2f - current.getLeft() - current.getWidth() / 2f) * positionOffset;
        scrollView.scrollTo((int) (centerX - getWidth() * scrollPivotX), 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (indicator == null) {
            return;
        }
        List<RectF> bounds = new ArrayList<>();
        for (int i = 0; i < titleContainer.getChildCount(); i++) {
            View title = titleContainer.getChildAt(i);
            RectF rect = new RectF(title.getLeft(), title.getTop(), title.getRight(), title.getBottom());
            if (title instanceof TextView) {
                TextView text = (TextView) title;
                Paint.FontMetrics metrics = text.getPaint().getFontMetrics();
                float textWidth = text.getPaint().measureText(text.getText().toString());
                float textHeight = metrics.descent - metrics.ascent;
                rect.inset((rect.width() - textWidth) / 2, (rect.height() - textHeight) / 2);
            }
            bounds.add(rect);
        }
        indicator.onPositionDataProvide(bounds);
        if (!titles.isEmpty()) {
            onPageScrolled(currentIndex, 0, 0);
        }
    }
}
