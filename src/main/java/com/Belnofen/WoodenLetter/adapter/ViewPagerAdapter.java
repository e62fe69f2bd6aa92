/*
 * Serves a fixed list of prebuilt views as ViewPager pages. Each page object is the View itself,
 * which is added to the container when the page is instantiated and removed when it is destroyed,
 * so isViewFromObject only needs an identity check.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewPagerAdapter extends PagerAdapter {
  private List<View> views;

  public ViewPagerAdapter(List<View> views) {
    this.views = views;
  }

  public View getView(int position) {
    return views.get(position);
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);// 删除页卡

  }

  @Override
  public int getCount() {
    return views.size();   // 返回页卡的数量
  }

  @Override
  public int getItemPosition(Object object) {
    // The page's index in the list, so a page follows its view if the list is reordered before
    // notifyDataSetChanged.
    return views.indexOf(object);
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {

    container.addView(views.get(position));// 增加页卡

    return views.get(position);

  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    return view == object;
  }

}
