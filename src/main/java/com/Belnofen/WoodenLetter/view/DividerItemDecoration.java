/*
 * Reserves a gap after each list item and paints a divider drawable in it. getItemOffsets sizes
 * the gap from the drawable's intrinsic height (vertical) or width (horizontal), and onDraw fills
 * it by calling drawVertical or drawHorizontal according to the orientation set at construction.
 * In vertical mode a positive padding insets the divider and paints a white rectangle across the
 * full width under it.
 */
package com.Belnofen.WoodenLetter.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.song.woodbox.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration{
    private Drawable divider;
    private int orientation,dividerPadding;
    private Paint paint;

    public DividerItemDecoration(Context context, int orientation, int dividerDrawable,int dividerPadding){
        divider=context.getResources().getDrawable(dividerDrawable);
        this.dividerPadding=dividerPadding;
        paint=new Paint();
        paint.setColor(context.getResources().getColor(R.color.white));
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        setOrientation(orientation);
    }


    private void drawVertical(Canvas canvas,RecyclerView parent){
        final int left=parent.getPaddingLeft();
        final int right=parent.getWidth()-parent.getPaddingRight();
        // Loops to one short of the attached child count, so the last attached child gets no
        // divider even though getItemOffsets still reserves its gap; with 5 children, dividers
        // follow children 0 to 3.
        final int childCount=parent.getChildCount()-1;
        for (int i = 0; i < childCount; i++) {
            final View child=parent.getChildAt(i);
            final RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) child.getLayoutParams();
            final int top=child.getBottom()+params.bottomMargin;
            final int bottom=top+divider.getIntrinsicHeight();
            // With padding 16 in a 1080-wide list without padding, white covers 0 to 1080 and the
            // divider 16 to 1064, so both ends of the gap show white.
            if (dividerPadding>0){
                canvas.drawRect(left,top,right,bottom,paint);
                divider.setBounds(left+dividerPadding,top,right-dividerPadding,bottom);
            }else divider.setBounds(left,top,right,bottom);
            divider.draw(canvas);
        }
    }

    private void drawHorizontal(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        final int childCount = parent.getChildCount() - 1;
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params=(RecyclerView.LayoutParams) child.getLayoutParams();
            // Same placement, but to the right of each child; padding is not applied in this
            // orientation.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + divider.getIntrinsicWidth();
            divider.setBounds(left, top, right, bottom);
            divider.draw(canvas);
        }
    }

    // 0 = horizontal, 1 = vertical
    public void setOrientation(int orientation) {
        // Only LinearLayoutManager.HORIZONTAL or VERTICAL pass; any other value throws, also when
        // it is given to the constructor.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation");
        }
        this.orientation = orientation;
    }

    @Override
    public void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if (orientation==LinearLayoutManager.VERTICAL)
            outRect.set(0,0,0,divider.getIntrinsicHeight());
        else
            outRect.set(0,0,divider.getIntrinsicWidth(),0);
    }

    /**
     * Runs before the items draw, so an item that overlaps its gap covers the divider.
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (orientation==LinearLayoutManager.VERTICAL)
            drawVertical(c,parent);
        else drawHorizontal(c,parent);
    }
}
