/*
 * Lists installed apps as selectable rows showing name, formatted size, version and icon. Callers
 * can add rows by package name and look them up again by package name. Taps go to an optional
 * ItemClickListener. An optional empty view is shown or hidden each time the item count is read,
 * so it tracks the list without extra calls.
 */
package com.Belnofen.WoodenLetter.program.appmanager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.LongPressSelectAdapter;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.List;

public class AppAdapter extends LongPressSelectAdapter<AppInfo, AppAdapter.AppViewHolder> {
    private ItemClickListener listener;
    private BaseActivity activity;
    private View emptyView;

    AppAdapter(BaseActivity activity) {
        super(new ArrayList<>());
        this.activity = activity;
    }

    AppAdapter(BaseActivity activity, List<AppInfo> apps) {
        super(apps);
        this.activity = activity;
    }

    @Override
    public AppViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.list_item_app, parent, false);
        return new AppViewHolder(view);
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
    }

    @Override
    public void bindHolder(AppViewHolder holder, int position) {
        super.bindHolder(holder, position);
        AppInfo info = items.get(position);
        holder.nameView.setText(info.getName());
        holder.sizeView.setText(info.getSizeText());
        // The version gets a prefix, so "1.2" shows as "V 1.2".
        holder.versionView.setText(String.format("V %s", info.getVersion()));
        holder.iconView.setImageDrawable(items.get(position).getIcon());
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void add(AppInfo info) {
        items.add(info);
        // Only the new last index is notified: with three rows, the added one is index 3.
        notifyItemInserted(items.size() - 1);
    }

    /**
     * Looks up an installed package by name and appends it as the last row; a package that is no
     * longer installed adds none.
     */
    public void addPackage(String pkg) {
        PackageInfo packageInfo = null;
        PackageManager manager = activity.getPackageManager();
        try {
            packageInfo = manager.getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // Gone since it was listed: there is no row to add.
            e.printStackTrace();
            return;
        }
        assert packageInfo != null;
        // packageInfo is non-null here, so buildAppInfo returns a filled AppInfo rather than null.
        add(AppInfoLoader.buildAppInfo(activity, manager, packageInfo));
    }

    /**
     * Linear scan that returns the index of the first row with this package name, or -1 if none
     * matches.
     */
    int indexOfPackage(String pkg) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPackageName().equals(pkg)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Same scan as indexOfPackage, but it only answers whether a match exists.
     */
    boolean containsPackage(String pkg) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getPackageName().equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // Visibility is updated as a side effect of counting, because RecyclerView reads the count
        // whenever the list changes; with no empty view set, only the count is returned.
        if (emptyView != null) {
            emptyView.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        }
        return count;
    }

    class AppViewHolder extends LongPressHolder {
        private TextView nameView, sizeView, versionView;
        private ImageView iconView;

        public AppViewHolder(View itemView) {
            super(itemView);
            iconView = itemView.findViewById(R.id.appIconIvw);
            nameView = itemView.findViewById(R.id.app_name_tvw);
            sizeView = itemView.findViewById(R.id.appSizeTvw);
            versionView = itemView.findViewById(R.id.app_ver_tvw);
        }

        @Override
        protected void onNormalClick() {
            // Taps do nothing without a listener, and the base click handling in super also runs
            // only when one is set, after the listener.
            if (listener != null) {
                int position = getAdapterPosition();
                listener.onItemClick(AppAdapter.this, items, items.get(position), position);
                super.onNormalClick();
            }
        }
    }

    /**
     * Receives the adapter, its own item list, the tapped item and its position, so a handler can
     * change the list and notify the adapter itself.
     */
    protected interface ItemClickListener {
        void onItemClick(AppAdapter adapter, List<AppInfo> items, AppInfo info, int position);
    }
}
