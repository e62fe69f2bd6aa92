/*
 * Lists settings rows from a PairListBuilder, each a ValueMap with a string resource under name,
 * an icon resource and an optional summary. getItemViewType gives rows with a summary key the
 * summary layout and all others the larger icon-and-text layout, and createHolder inflates the
 * matching layout. Clicks pass the row map and position to onItemClick, which is empty so
 * subclasses can override it.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.feature.PairListBuilder;
import com.Belnofen.WoodenLetter.util.ValueMap;
import com.song.woodbox.R;

import java.util.List;

public class SettingAdapter extends DataAdapter<ValueMap<String, Object>, SettingAdapter.SettingHolder> {
    BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * -1 means no tint. Because -1 is also 0xFFFFFFFF, opaque white cannot be used as a tint.
     */
    private int iconTint = -1;

    public SettingAdapter(BaseActivity activity, PairListBuilder builder) {
        super(builder);
        this.activity = activity;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public SettingHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createHolder(viewGroup, viewType);
    }

    public SettingHolder createHolder(ViewGroup viewGroup, int viewType) {
        int layoutId;
        // viewType is an ItemType ordinal produced by getItemViewType.
        if (viewType == ItemType.SUMMARY.ordinal()) {
            layoutId = R.layout.list_item_simple_summary;
        } else if (viewType == ItemType.SIMPLE.ordinal()) {
            layoutId = R.layout.list_item_simple_icon_text_big;
        } else {
            layoutId = 0;
        }
        View rootView = inflater.inflate(layoutId, viewGroup, false);
        return new SettingHolder(rootView);
    }

    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
    }

    @Override
    public void onBindViewHolder(SettingHolder holder, int position) {
        bindHolder(holder, position);
    }

    public void bindHolder(SettingHolder holder, int position) {
        ValueMap<String, Object> rowMap = items.get(position);
        int rowType = getItemViewType(position);
        int nameRes = rowMap.getInt("name");
        holder.primaryText.setText(nameRes);
        // icon must be stored as an Integer resource id; any other type makes this cast fail.
        holder.iconImage.setImageResource((Integer) rowMap.get("icon"));
        if (iconTint != -1) {
            holder.iconImage.setColorFilter(iconTint);
        }
        if (rowType == ItemType.SIMPLE.ordinal()) {
            // Only the contributors row shows a chevron. Setting it to GONE for every other row
            // also resets recycled holders.
            int chevronVisibility = nameRes == R.string.contributors ? View.VISIBLE : View.GONE;
            holder.chevronImage.setVisibility(chevronVisibility);
            // The size is in sp, the unit setTextSize(float) uses.
            holder.primaryText.setTextSize(16);
        }
        if (rowType == ItemType.SUMMARY.ordinal()) {
            String summary = rowMap.getString("summary");
            Object objSummary = rowMap.get("summary");
            if (summary.contains("7.0.4")) {
                holder.summaryText.setText(summary);
            } else if (objSummary instanceof Integer) {
                // an Integer summary is a string resource id
                int summaryRes = Integer.parseInt(summary);
                // parseInt turns the text from getString back into the resource id.
                holder.summaryText.setText(summaryRes);
            } else if (objSummary instanceof String) {
                holder.summaryText.setText(summary);
            }
            int textColor;
            // A summary is marked as an update notice when it contains the version_has_updated
            // text. Those rows turn light red and all others grey.
            if (summary.contains(activity.getString(R.string.version_has_updated))) {
                textColor = activity.getResources().getColor(R.color.light_red);
            } else {
                textColor = 0xFF757575;
            }
            holder.summaryText.setTextColor(textColor);
        }
    }

    @Override
    public int getItemViewType(int position) {
        ItemType itemType;
        // There are only two row types, decided by whether the map has a summary key.
        if (items.get(position).containsKey("summary")) {
            itemType = ItemType.SUMMARY;
        } else {
            itemType = ItemType.SIMPLE;
        }
        return itemType.ordinal();
    }

    /**
     * Empty hook; subclasses override it to react to row clicks.
     */
    public void onItemClick(DataAdapter dataAdapter, List<ValueMap> dataList, ValueMap rowMap, int position, View itemView) {
    }

    protected class SettingHolder extends RecyclerView.ViewHolder {
        TextView summaryText;
        TextView primaryText;
        ImageView iconImage;
        ImageView chevronImage;

        public SettingHolder(View view) {
            super(view);
            summaryText = (TextView) view.findViewById(R.id.simple_list_item_summary_tvw);
            primaryText = (TextView) view.findViewById(R.id.simple_list_item_primary_tvw);
            iconImage = (ImageView) view.findViewById(R.id.list_item_simple_icon_ivw);
            chevronImage = (ImageView) view.findViewById(R.id.chevron_right_ivw);
            view.setOnClickListener(v -> handleClick(view, v));
        }

        private void handleClick(View view, View v) {
            // The row map is looked up by the current adapter position, so the callback sees the
            // row as it is at click time.
            onItemClick(SettingAdapter.this,
                    (List) items, items.get(getAdapterPosition()), getAdapterPosition(), view);
        }
    }

    private enum ItemType {SUMMARY, SIMPLE}
}
