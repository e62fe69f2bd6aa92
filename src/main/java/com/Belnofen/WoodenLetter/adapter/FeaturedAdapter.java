/*
 * Shows featured tools as cards, each built from a ValueMap row holding a title string resource
 * under name, an intro text, an icon resource and optional string tags. Binding fills the card
 * views and rebuilds one chip per tag. Tapping a card opens the tool through ToolMenu, using the
 * name resource stored in that row. onCreateViewHolder and onBindViewHolder only forward to the
 * public createHolder and bindHolder.
 */
package com.Belnofen.WoodenLetter.adapter;

import android.support.design.chip.Chip;
import android.support.design.chip.ChipGroup;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.menu.ToolMenu;
import com.Belnofen.WoodenLetter.util.ValueMap;
import com.song.woodbox.R;

import java.util.List;

public class FeaturedAdapter extends RecyclerView.Adapter<FeaturedAdapter.FeaturedHolder> {
    private BaseActivity activity;
    private List<ValueMap<String, Object>> items;

    public FeaturedAdapter(BaseActivity activity, List<ValueMap<String, Object>> items) {
        this.activity = activity;
        this.items = items;
    }

    /**
     * Each tag chip gets fixed grey text (0xFF757575) on the light_gray background.
     */
    private Chip createChip(String text){
        Chip chip = new Chip(activity);
        chip.setText(text);
        chip.setTextColor(0xFF757575);
        chip.setChipBackgroundColorResource(R.color.light_gray);
        return chip;
    }

    @Override
    public FeaturedAdapter.FeaturedHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createHolder(viewGroup,i);
    }

    public FeaturedHolder createHolder(ViewGroup viewGroup, int i) {
        return new FeaturedHolder(LayoutInflater.from(activity).inflate(R.layout.list_item_featured,viewGroup,false));
    }

    @Override
    public void onBindViewHolder(FeaturedAdapter.FeaturedHolder holder, int i) {
        bindHolder(holder,i);
    }

    public void bindHolder(FeaturedAdapter.FeaturedHolder holder, int i) {
        ValueMap<String,Object> item = items.get(i);
        // name holds a string resource id, not text, and openDetail uses the same id to pick the
        // tool.
        holder.titleView.setText(activity.getString(item.getInt("name")));
        holder.introView.setText(item.getString("intro"));
        String[] tags;
        // Holders are recycled, so the chips from the row this holder showed before must go before
        // this row's tags are added.
        holder.tagGroup.removeAllViews();
        if(item.containsKey("tags")){
            // The tags value must be a String[]; any other type makes this cast fail.
            tags = (String[]) item.get("tags");
            for (String tag : tags) {
                holder.tagGroup.setVisibility(View.VISIBLE);
                holder.tagGroup.addView(createChip(tag));
            }
        }else {
            holder.tagGroup.setVisibility(View.GONE);
        }
        holder.iconView.setImageResource(item.getInt("icon"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class FeaturedHolder extends RecyclerView.ViewHolder{
        private TextView titleView;
        private TextView introView;
        private ChipGroup tagGroup;
        private ImageView iconView;

        public FeaturedHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title_tvw);
            introView = (TextView) itemView.findViewById(R.id.intro_tvw);
            tagGroup = (ChipGroup) itemView.findViewById(R.id.chip_group);
            iconView = (ImageView) itemView.findViewById(R.id.icon_ivw);
            itemView.setOnClickListener(FeaturedHolder.this::openDetail);
        }
        private void openDetail(View view){
            ToolMenu toolMenu = new ToolMenu(activity);
            // getAdapterPosition maps the tap to the row the card shows at tap time, so the id
            // comes from the current row.
            toolMenu.openTool(items.get(getAdapterPosition()).getInt("name"));
        }
    }
}
