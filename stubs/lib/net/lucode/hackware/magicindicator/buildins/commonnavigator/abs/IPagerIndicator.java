// Stand-in for MagicIndicator's IPagerIndicator, which no registry serves: the mark drawn behind
// the titles, given the titles' text bounds and the pager's scroll.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.RectF;

import java.util.List;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPositionDataProvide(List<RectF> titleTextBounds);
}
