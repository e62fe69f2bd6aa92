/*
 * Shows every tool available in the current locale as a list and turns a tapped row into a
 * home-screen shortcut. The adapter resolves each string resource ID to its label and colours rows
 * in alternating pairs. When a row is tapped, the click handler reads that label back from the
 * row, snapshots the row's first child as the icon, and gets an id from FavoriteStore. It then
 * builds an intent that opens SearchActivity with that id under "appid" and passes everything to
 * ShortcutHelper.
 */
package com.Belnofen.WoodenLetter.activitys.shortcuts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.GenericAdapter;
import com.Belnofen.WoodenLetter.activitys.search.SearchActivity;
import com.Belnofen.WoodenLetter.feature.ShortcutData;
import com.Belnofen.WoodenLetter.feature.ShortcutHelper;
import com.Belnofen.WoodenLetter.settings.FavoriteStore;
import com.Belnofen.WoodenLetter.tools.FeatureLists;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.view.CircleImageView;
import com.song.woodbox.R;

import java.util.Arrays;
import java.util.List;

public class ShortcutsSendActivity extends BaseActivity {
    @Override
    protected void initData() {
        super.initData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcuts_send);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        // The items are Integer string-resource IDs from getToolsForLocale, wrapped by
        // Arrays.asList into a fixed-size list backed by the returned array.
        ShortcutsAdapter adapter = new ShortcutsAdapter(
                activity,
                Arrays.asList(FeatureLists.getToolsForLocale())
                ,
                R.layout.list_item_shortcuts);

        recyclerView.setAdapter(adapter);

        adapter.setListener(new GenericAdapter.ItemClickListener() {
            @Override
            public void onItemClick(GenericAdapter clickedAdapter, List clickedItems, View clickedView, int position) {
                // The label is read from the bound row's text view, not from items.get(position),
                // so it is the localized string that bindItem put there.
                String s = ((TextView) clickedView.findViewById(R.id.fun_name_tvw)).getText().toString();

                ShortcutData shortcutData = new ShortcutData();
                // Child 0 of the row is taken as the icon, so this relies on the icon circle being
                // the first child in list_item_shortcuts.
                shortcutData.setIcon(AppUtil.viewToBitmap(((ViewGroup) clickedView).getChildAt(0)));
                // The index that FavoriteStore returns for the label becomes the shortcut id,
                // stored as a string in ShortcutData.
                final int id = new FavoriteStore(activity).findIndex(s);

                shortcutData.setId(String.valueOf(id));
                shortcutData.setLabel(s);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(activity, SearchActivity.class);
                // The string id is parsed back with Integer.valueOf, so the extra is stored as an
                // int under the key "appid".
                intent.putExtra("appid", Integer.valueOf(shortcutData.getId()));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                shortcutData.setIntent(intent);
                // The helper receives the data only after icon, id, label and intent are all
                // filled in, so every setter must run before this point.
                ShortcutHelper helper = new ShortcutHelper(activity, shortcutData);
                helper.addShortcut();
            }

            @Override
            public void onItemLongClick(GenericAdapter clickedAdapter, List clickedItems, View clickedView, int position) {

            }
        });
    }

    /**
     * The three colours are read once, when the adapter is constructed, so a theme change made
     * later does not reach rows this adapter binds.
     */
    private class ShortcutsAdapter extends GenericAdapter {
        int primaryColor = ColorUtils.getThemeColor(ShortcutsSendActivity.this.activity);
        int secondaryColor = ColorUtils.getSecondaryColor(ShortcutsSendActivity.this.activity);
        int grayColor = getResources().getColor(R.color.slightly_gray);

        ShortcutsAdapter(Activity activity, List list, int layout) {
            super(activity, list, layout);
        }

        public void bindItem(final GenericAdapter.GenericHolder holder, int position) {
            // Each item is a resource ID, so getString gives the localized name, and its first
            // character becomes the letter inside the circle.
            String name = getString((Integer) items.get(position));

            holder.setText(R.id.name_char_tvw, String.valueOf(name.charAt(0)));
            holder.setText(R.id.fun_name_tvw, name);
            CircleImageView circleImageView = (CircleImageView) holder.findView(R.id.circle_bg_ivw);
            CircleImageView circleImageView2 = (CircleImageView) holder.findView(R.id.circle_ripple_ivw);
            // odd rows use the primary color on a gray background
            if ((position & 1) == 1) {
                circleImageView.setImageDrawable(new ColorDrawable(primaryColor));
                circleImageView2.setImageDrawable(new ColorDrawable(primaryColor));
                holder.itemView.setBackgroundColor(grayColor);
            } else {
                // Even positions land here because position & 1 is 0, for example 4 & 1 = 0, so
                // rows 0, 2 and 4 get the secondary colour on white.
                circleImageView.setImageDrawable(new ColorDrawable(secondaryColor));
                circleImageView2.setImageDrawable(new ColorDrawable(secondaryColor));
                holder.itemView.setBackgroundColor(Color.WHITE);
            }
        }
    }
}
