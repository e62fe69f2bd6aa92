/*
 * Shows strings that Glide loads as images in a grid, on top of long-press selection. Each cell's
 * height is fixed from the screen width and the column count. Tapping the ripple overlay removes a
 * cell, and a normal tap opens ImagePreviewDialog on all images, starting at the tapped one.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.dialog.ImagePreviewDialog;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.song.woodbox.R;

import java.util.ArrayList;

public class GridImageAdapter extends LongPressSelectAdapter<String, GridImageAdapter.GridHolder> {
    private BaseActivity activity;
    private int imageHeight;
    private int outerPadding;
    private int innerPadding;

    public GridImageAdapter(BaseActivity activity, int gridCount) {
        // Starts with an empty list; images arrive through add or addAll.
        super(new ArrayList<>());
        this.activity = activity;
        // The height is one column's share of the screen width less 24 dp. For a 1080 px screen, 3
        // columns and 24 dp converting to 72 px, each image is 360 - 72 = 288 px high.
        this.imageHeight = ScreenUtil.getScreenWidth(activity) / gridCount - ScreenUtil.dp2px(activity,12 * 2);
        this.outerPadding = ScreenUtil.dp2px(activity,16);
        this.innerPadding = ScreenUtil.dp2px(activity,8);
    }

    public GridHolder createHolder(ViewGroup viewGroup, int i) {
        return new GridHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_grid_image, viewGroup, false));
    }

    public void bindHolder(GridHolder holder, int i) {
        // The base bind sets the selection mask before the image is sized and loaded.
        super.bindHolder(holder, i);
        // The cast requires the image view's parent in list_item_grid_image to be a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.image.getLayoutParams();
        params.height = imageHeight;
        holder.image.setLayoutParams(params);
        Glide.with(activity)
                .load(items.get(i))
                .centerCrop()
                .into(holder.image);
    }

    class GridHolder extends LongPressHolder {
        ImageView image;
        View rippleView;

        public GridHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.listItemIvw);
            rippleView = itemView.findViewById(R.id.rippleVw);
            // tapping the ripple overlay removes the image from the list
            rippleView.setOnClickListener(GridHolder.this::onCloseClick);
        }

        private void onCloseClick(View v) {
            // A second tap while the image fades out finds no position (-1) and is ignored.
            if (getAdapterPosition() != RecyclerView.NO_POSITION) removeAt(getAdapterPosition());
        }

        @Override
        protected void onNormalClick() {
            // The dialog gets the whole list and opens on the tapped row's index.
            new ImagePreviewDialog(activity)
                    .setImages(items)
                    .setCurrentPage(getAdapterPosition())
                    .show();
            super.onNormalClick();
        }
    }
}
