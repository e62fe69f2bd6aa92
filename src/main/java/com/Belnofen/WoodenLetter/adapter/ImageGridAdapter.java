/*
 * Shows image files in a grid where every cell has the same width and a height that follows the
 * image's own proportions. The constructor turns the files into absolute paths and derives the
 * cell width from the screen width and the span count. Each bind measures the image once through
 * AppUtil.getImageSize, caches the height by position, sizes the ImageView and then hands loading
 * to Glide. Taps and long presses pass the adapter, the whole path list, the tapped path and its
 * position to the listener, which must be set before the first touch.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.song.woodbox.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageGridAdapter extends DataAdapter<String, ImageGridAdapter.ImageViewHolder> {
  /**
   * Cell heights keyed by adapter position, so an image file is measured only on the first bind of
   * its position.
   */
  private HashMap<Integer, Integer> heightCache = new HashMap<>();
  private int itemWidth;
  private BaseActivity context;
  private OnImageClickListener listener;

  public ImageGridAdapter(BaseActivity context, File[] paths, Integer spanCount) {
    super(new ArrayList());
    this.context = context;
    // The list given to super is replaced right away by the absolute paths, kept in the array's
    // order.
    items = new ArrayList<>();
    for (File file : paths) {
      items.add(file.getAbsolutePath());
    }
    // Integer division: a 1080 px screen with 3 spans gives 360 px cells, and with 7 spans gives
    // 154 px, leaving 2 px unused.
    itemWidth = ScreenUtil.getScreenWidth(context) / spanCount;

  }

  public ImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(R.layout.list_item_img_stag, parent, false);
    return new ImageViewHolder(view);
  }

  @Override
  public List getItems() {
    return items;
  }

  public void onBindViewHolder(ImageViewHolder holder, int position) {
    int itemHeight;
    if (!heightCache.containsKey(position)) {
      int[] size = AppUtil.getImageSize(items.get(position));
      //图片见高比
      double ratio = (double) size[1] / size[0];
      // Height over width, scaled to the cell width and cut to an int: a 400 x 600 image in a 360
      // px cell gives a ratio of 1.5 and a height of 540.
      itemHeight = (int) (itemWidth * ratio);

      heightCache.put(position, itemHeight);
    } else {
      itemHeight = heightCache.get(position);
    }

    // This cast needs the image view in list_item_img_stag to sit in a FrameLayout.
    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) holder.imageView.getLayoutParams();
    params.width = itemWidth;
    params.height = itemHeight;
    holder.imageView.setLayoutParams(params);

    // The size is set before the load, so the cell has its final height before Glide's
    // asynchronous load delivers the bitmap.
    Glide.with(context).load(items.get(position)).into(holder.imageView);
  }

  public void setListener(OnImageClickListener listener) {
    this.listener = listener;
  }

  @Override
  public void add(String o) {
    addItem(o);
  }

  public void addItem(String path) {
    items.add(path);
    // Only the new last slot is announced, so rows already shown keep their positions and cached
    // heights.
    notifyItemInserted(items.size() - 1);
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  @Override
  public int getItemViewType(int position) {
    return super.getItemViewType(position);
  }

  public interface OnImageClickListener {
    void onItemClick(ImageGridAdapter adapter, List<String> imgList, String uri, int position);

    boolean onItemLongClick(ImageGridAdapter adapter, List<String> imgList, String uri, int position);
  }

  class ImageViewHolder extends RecyclerView.ViewHolder {
    private ImageView imageView;

    public ImageViewHolder(View itemView) {
      super(itemView);
      imageView = (ImageView) itemView.findViewById(R.id.listItemIvw);
      itemView.setOnClickListener(this::onItemClick);
      itemView.setOnLongClickListener(this::onItemLongClick);
    }

    private boolean onItemLongClick(View v) {
      int pos = getAdapterPosition();
      listener.onItemLongClick(ImageGridAdapter.this, items, items.get(pos), pos);
      // Returning true consumes the long press, so no click follows it.
      return true;
    }

    private void onItemClick(View v) {
      int pos = getAdapterPosition();
      listener.onItemClick(ImageGridAdapter.this, items, items.get(pos), pos);
    }
  }
}
