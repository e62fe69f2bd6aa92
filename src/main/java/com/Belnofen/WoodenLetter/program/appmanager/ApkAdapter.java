/*
 * Shows APK files found on storage as long-press-selectable rows, binding each AppInfo's name,
 * icon, path and version. A plain tap hands that AppInfo to the activity's option menu, tagged
 * "APK". The adapter starts with an empty list, so rows appear only once items are supplied later.
 */
package com.Belnofen.WoodenLetter.program.appmanager;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.adapter.LongPressSelectAdapter;
import com.song.woodbox.R;

import java.util.ArrayList;

public class ApkAdapter extends LongPressSelectAdapter<AppInfo, ApkAdapter.ApkViewHolder> {
    private AppManagerActivity activity;

    ApkAdapter(AppManagerActivity activity) {
        super(new ArrayList<>());
        this.activity = activity;
    }

    void registerHolder(ApkViewHolder holder) {

    }

    @Override
    public void bindHolder(ApkViewHolder holder, int position) {
        // Base binding runs first, then the four views are filled from the item at this position;
        // APK rows show no size.
        super.bindHolder(holder, position);
        AppInfo info = items.get(position);
        holder.nameView.setText(info.getName());
        holder.iconView.setImageDrawable(info.getIcon());
        holder.pathView.setText(info.getPath());
        holder.versionView.setText(info.getVersion());
    }

    @Override
    public ApkViewHolder createHolder(ViewGroup parent, int viewType) {
        return new ApkViewHolder(activity.getLayoutInflater().inflate(R.layout.list_item_apk, parent, false));
    }

    protected class ApkViewHolder extends LongPressHolder {
        private TextView nameView, pathView, versionView;
        private ImageView iconView;

        public ApkViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.app_name_tvw);
            versionView = itemView.findViewById(R.id.app_ver_tvw);
            iconView = itemView.findViewById(R.id.icon_ivw);
            pathView = itemView.findViewById(R.id.path_tvw);
            registerHolder(this);
        }

        @Override
        protected void onNormalClick() {
            // The position is read at click time, so a row that moved since binding still maps to
            // its current item.
            activity.showAppOptions(items.get(getAdapterPosition()), "APK");
        }
    }
}
