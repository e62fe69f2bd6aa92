/*
 * Renders rows that each hold one icon and one text, built from raw maps that each give an "icon"
 * drawable id and a "text" that is either a String or a string resource id. The onCreateViewHolder
 * and onBindViewHolder overrides only delegate to createItemView and bindItemView. Styling values
 * are kept in fields where zero means the layout's own value is left in place. Clicks and long
 * presses pass the current position and the row's displayed text to an optional listener.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.HashMap;

public class SimpleListAdapter extends RecyclerView.Adapter {
  private Activity activity;
  private ArrayList<HashMap> data;
  private int tintColor;
  private int textColor;
  private int textSize;
  private int iconSize;
  private int iconPadding;
  private OnSimpleItemClickListener listener;

  public SimpleListAdapter(Activity activity, ArrayList<HashMap> data) {
    this.activity = activity;
    this.data = data;
  }

  public void setIconPadding(int iconPadding) {
    this.iconPadding = iconPadding;
  }

  public SimpleViewHolder createItemView(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(activity).inflate(R.layout.list_item_simple_text_icon, parent, false);
    return new SimpleViewHolder(view);
  }

  public void bindItemView(SimpleViewHolder holder, int position) {
    HashMap map = data.get(position);
    // Unboxing needs an Integer stored under "icon" in every map.
    int icon = (int) map.get("icon");
    Object text = map.get("text");

    holder.iconView.setImageResource(icon);

    // Anything that is not a String is cast to a resource id, so "text" must be a String or an
    // Integer.
    if (text instanceof String) {
      holder.textView.setText((String) text);
    } else {
      holder.textView.setText((int) text);
    }

    // Zero means unset, so a color whose int value is 0 can never be applied as a tint or a text
    // color.
    if (tintColor != 0) {
      holder.iconView.setColorFilter(tintColor);
    }
    if (textColor != 0) {
      holder.textView.setTextColor(textColor);
    }
    if (textSize != 0) {
      // TextView.setTextSize(float) reads the value as scaled pixels.
      holder.textView.setTextSize(textSize);
    }
    if (iconPadding != 0) {
      // Only left padding is applied, and top, right and bottom are set to 0 at the same time.
      holder.iconView.setPadding(iconPadding, 0, 0, 0);
    }
    if (iconSize != 0) {
      ViewGroup.LayoutParams params = holder.iconView.getLayoutParams();
      // The icon is made square, with both sides set to iconSize.
      params.width = params.height = iconSize;
      holder.iconView.setLayoutParams(params);
    }

  }

  public void setListener(OnSimpleItemClickListener listener) {
    this.listener = listener;
  }

  public void setTintColor(int tintColor) {
    this.tintColor = tintColor;
  }

  @Override
  public int getItemCount() {
    return data.size();
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItemView((SimpleViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createItemView(parent, viewType);
  }

  public interface OnSimpleItemClickListener {
    boolean onItemLongClick(View view, int position, String text);

    void onItemClick(View view, int position, String text);
  }

  class SimpleViewHolder extends RecyclerView.ViewHolder {
    private ImageView iconView;
    private TextView textView;

    public SimpleViewHolder(View itemView) {
      super(itemView);

      iconView = (ImageView) itemView.findViewById(R.id.list_item_simple_icon_ivw);
      textView = (TextView) itemView.findViewById(R.id.simple_list_item_primary_tvw);

      // The position is read when the tap happens, so it matches the row's current place in the
      // adapter.
      itemView.setOnClickListener(v -> onItemClick(getAdapterPosition(), v));
      itemView.setOnLongClickListener(v -> onItemLongClick(getAdapterPosition(), v));
    }

    private boolean onItemLongClick(int position, View v) {
      // With no listener the long press is not consumed.
      return listener != null && listener.onItemLongClick(v, position, textView.getText().toString());
    }

    private void onItemClick(final int position, View view) {
      if (listener != null) {
        listener.onItemClick(view, position, textView.getText().toString());
      }
    }
  }
}
