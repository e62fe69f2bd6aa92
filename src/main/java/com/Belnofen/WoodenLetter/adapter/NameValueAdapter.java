/*
 * Lists name and value pairs, with two text views per row. NameValueBuilder stores each pair as a
 * small map under the keys "key" and "value", and the adapter binds from the list that the builder
 * returns. The three-argument constructor swaps in another row layout, which must still contain
 * both view ids. setSelectable decides whether the value text can be selected on rows bound after
 * the call.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.util.AppUtil;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.HashMap;

public class NameValueAdapter extends DataAdapter<HashMap<String, String>, NameValueAdapter.NameValueViewHolder> {
  private Context context;
  private int layoutRes = R.layout.list_item_name_value;
  private boolean selectable;

  public NameValueAdapter(Context context, NameValueBuilder builder) {
    super(builder.getItems());
    this.context = context;
  }

  public NameValueAdapter(Context context, NameValueBuilder builder, int layoutRes) {
    this(context, builder);
    // Set after the delegating constructor has run, but before any row is created, so every row
    // uses this layout.
    this.layoutRes = layoutRes;
  }

  public NameValueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(context).inflate(layoutRes, parent, false);

    return new NameValueViewHolder(view);
  }

  public void onBindViewHolder(NameValueViewHolder holder, int position) {
    HashMap<String, String> item = items.get(position);
    holder.nameView.setText(item.get("key"));
    holder.valueView.setText(item.get("value"));
    // Applied on each bind, because setSelectable does not refresh rows already on screen.
    holder.valueView.setTextIsSelectable(selectable);
  }

  public void setSelectable(boolean selectable) {
    this.selectable = selectable;
  }

  @Override
  public int getItemCount() {
    return items.size();
  }

  public static class NameValueBuilder {
    ArrayList<HashMap<String, String>> items = new ArrayList<>();
    Context context = AppUtil.getContext();

    public NameValueBuilder(Activity activity) {
    }

    public ArrayList<HashMap<String, String>> getItems() {
      return items;
    }

    /**
     * The string is resolved through the context from AppUtil.getContext(), not through the
     * activity given to the builder.
     */
    public void addItemByResId(int res, String value) {
      addItem(context.getString(res), value);
    }

    /**
     * Each call appends a new row, even if the name is already present.
     */
    public void addItem(String name, String value) {
      HashMap<String, String> item = new HashMap<>();
      item.put("key", name);
      item.put("value", value);
      items.add(item);
    }
  }

  class NameValueViewHolder extends RecyclerView.ViewHolder {

    TextView nameView;
    TextView valueView;

    NameValueViewHolder(View view) {
      super(view);
      nameView = (TextView) view.findViewById(R.id.name_tvw);
      valueView = (TextView) view.findViewById(R.id.valueTvw);
    }
  }
}
