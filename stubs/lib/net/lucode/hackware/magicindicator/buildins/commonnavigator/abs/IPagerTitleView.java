// Stand-in for MagicIndicator's IPagerTitleView, which no registry serves: a page title, told when
// its page is selected or deselected, and how far the pager is on its way off (leave) or onto (enter)
// its page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerTitleView {
    void onSelected(int index, int totalCount);

    void onDeselected(int index, int totalCount);

    void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight);

    void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight);
}
