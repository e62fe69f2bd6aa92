/*
 * Lists tracking entries, each a map with "time" and "context" strings, in the order they were
 * added. Callers clear it, optionally set a status, then append entries one by one. The first row
 * is drawn in the theme color and, when a status is set, also shows it.
 */
package com.Belnofen.WoodenLetter.program.courier;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TrackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<HashMap<String, String>> items;
    private String status = null;

    /**
     * The given list is kept as is and changed in place by clear and addItem.
     */
    TrackAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.items = items;
        this.context = context;
    }

    public TrackViewHolder createHolder(ViewGroup parent, int viewType) {
        return new TrackViewHolder(
                LayoutInflater.from(context).inflate(
                        R.layout.courier_details_list_item, parent, false
                )
        );
    }

    public void clear() {
        if (items != null) {
            items.clear();
            notifyDataSetChanged();
        }
    }

    public void bindHolder(TrackViewHolder holder, int position) {
        holder.timeView.setText(items.get(position).get("time"));
        holder.contentView.setText(items.get(position).get("context"));
        // The newest entry is highlighted
        holder.contentView.setTextColor(position == 0 ?
                ColorUtils.getThemeColor(context) :
                AppUtil.getContext().getResources().getColor(R.color.black)
        );
        // Color and status visibility are set on every bind because holders are recycled: a holder
        // that showed row 0 may be rebound to row 5 and must lose the status and highlight.
        if (status != null && position == 0) {
            holder.statusView.setText(status);
            holder.statusView.setVisibility(View.VISIBLE);
        } else {
            holder.statusView.setVisibility(View.GONE);
        }
    }

    /**
     * No redraw is requested; the new status shows only when row 0 is next bound, so set it before
     * adding entries.
     */
    public void setStatus(final String status) {
        this.status = status;
    }

    public void addItem(HashMap<String, String> hashMap) {
        items.add(hashMap);
        // Only the new last position is announced, e.g. the fourth entry notifies index 3.
        notifyItemInserted(items.size() - 1);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder is the only source of holders.
        bindHolder((TrackViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createHolder(parent, viewType);
    }

    class TrackViewHolder extends RecyclerView.ViewHolder {

        private TextView contentView, timeView, statusView;

        TrackViewHolder(View view) {
            super(view);
            contentView = view.findViewById(R.id.logDetailContentTvw);
            timeView = view.findViewById(R.id.detailsTime);
            statusView = view.findViewById(R.id.status_tvw);
        }

    }

}
