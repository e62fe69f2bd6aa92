/*
 * Shows a scrolling list of the open-source libraries the app uses, each with its summary and
 * license, plus a link that opens its project page in WebActivity. onCreate lets BaseActivity run
 * initView to inflate the layout and toolbar. It then fills a PairListBuilder with one row per
 * library and hands the rows to LicenseAdapter. The view holder reads the clicked row by its
 * current adapter position, so the link follows whatever row is on screen.
 */
package com.Belnofen.WoodenLetter;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.activitys.WebActivity;
import com.Belnofen.WoodenLetter.adapter.DataAdapter;
import com.Belnofen.WoodenLetter.feature.PairListBuilder;
import com.Belnofen.WoodenLetter.util.ValueMap;
import com.Belnofen.WoodenLetter.view.DividerItemDecoration;
import com.song.woodbox.R;

import java.util.List;

public class OpenLicenseActivity extends BaseActivity {

    @Override
    protected void initView() {
        // Runs inside BaseActivity.onCreate, so the layout is in place before this class's
        // onCreate continues.
        setContentView(R.layout.activity_open_license);
        // Goes through BaseActivity.setSupportActionBar, which gives this screen an up arrow that
        // closes it.
        setSupportActionBar(findViewById(R.id.toolbar));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Found only after super.onCreate, since the layout that holds it is inflated by initView
        // during that call.
        RecyclerView recyclerView = findViewById(R.id.recycler_view);

        PairListBuilder<String, String> builder = new PairListBuilder<>();
        // Every row uses the same five keys. onBindViewHolder reads name, license and summary, and
        // openGithub reads github; author is stored but never displayed.
        builder.put("name", "OkHttp")
                .put("author", "square")
                .put("summary", "An HTTP & HTTP/2 client for Android and Java applications. ")
                .put("license", "Apache 2.0")
                .put("github", "https://github.com/square/okhttp")
                .addRow();
        builder.put("name", "Glide")
                .put("author", "bumptech")
                .put("summary", "Glide is a fast and efficient open source media management and image " +
                        "loading framework for Android that wraps media decoding, memory and disk caching, " +
                        "and resource pooling into a simple and easy to use interface.")
                .put("license", "BSD,Part MIT AND Apache 2.0")
                .put("github", "https://github.com/bumptech/glide")
                .addRow();
        builder.put("name", "MagicIndicator")
                .put("author", "hackware1993")
                .put("summary", "A powerful, customizable and extensible ViewPager indicator " +
                        "framework. As the best alternative of ViewPagerIndicator, TabLayout and PagerSlidingTabStrip")
                .put("license", "MIT")
                .put("github", "https://github.com/hackware1993/MagicIndicator")
                .addRow();
        builder.put("name", "Matisse")
                .put("author", "zhiHu")
                .put("summary", "A well-designed local image and video selector for Android")
                .put("license", "Apache 2.0")
                .put("github", "https://github.com/zhihu/Matisse")
                .addRow();
        builder.put("name", "AndPermission")
                .put("author", "yanZhenJie")
                .put("summary", "Permissions manager for Android platform. ")
                .put("license", "Apache 2.0")
                .put("github", "https://github.com/yanzhenjie/AndPermission")
                .addRow();
        // Summaries are displayed verbatim, so this one appears in its own language whatever
        // locale BaseActivity applies.
        builder.put("name","TinyPinyin")
                .put("author","promeG")
                .put("summary","适用于Java和Android的快速、低内存占用的汉字转拼音库。")
                .put("license","Apache 2.0")
                .put("github","https://github.com/promeG/TinyPinyin")
                .addRow();
        // The embedded newlines split this summary into paragraphs in the summary view.
        builder.put("name","Nice-Spinner")
                .put("author","arcadefire")
                .put("summary","NiceSpinner is a re-implementation of the default Android's spinner, with a nice arrow animation and a different way to display its content.\n" +
                        "\n" +
                        "It follows the material design guidelines, and it is compatible starting from Api 14.")
                .put("license","Apache 2.0")
                .put("github","https://github.com/arcadefire/nice-spinner")
                .addRow();
        builder.put("name","DiscreteSeekBar")
                .put("author","AnderWeb")
                .put("summary","DiscreteSeekbar is my poor attempt to develop an android implementation of the Discrete Slider component from the Google Material Design Guidelines.")
                .put("license","Apache 2.0")
                .put("github","https://github.com/AnderWeb/discreteSeekBar")
                .addRow();
        builder.put("name","WaveView")
                .put("author","gelitenight")
                .put("summary","A view to display wave effect.")
                .put("license","Apache 2.0")
                .put("github","https://github.com/gelitenight/WaveView")
                .addRow();
        builder.put("name","LiteCommon")
                .put("author","liesutils")
                .put("summary","Android Common Utils or Helper.")
                .put("license","Apache 2.0")
                .put("github","https://github.com/litesuits/android-common")
                .addRow();
        builder.put("name","RoundedImageView")
                .put("author","vinc3m1")
                .put("summary","A fast ImageView (and Drawable) that supports rounded corners (and ovals or circles) based on the original example from Romain Guy. It supports many additional features including ovals, rounded rectangles, ScaleTypes and TileModes.")
                .put("license","Apache 2.0")
                .put("github","https://github.com/vinc3m1/RoundedImageView")
                .addRow();
        builder.put("name","android-crop")
                .put("author","jdamcd")
                .put("summary","Android library project for cropping images")
                .put("license","Apache 2.0")
                .put("github","https://github.com/jdamcd/android-crop")
                .addRow();
        builder.put("name","colorpicker")
                .put("author","QuadFlask")
                .put("summary","color picker for android")
                .put("license","Apache 2.0")
                .put("github","https://github.com/QuadFlask/colorpicker")
                .addRow();

        // The rows' positions in this list are the positions at which the adapter shows them.
        List<ValueMap<String,String>> data=builder.getRows();

        // Passing the activity lets the adapter inflate items with the activity's own inflater.
        LicenseAdapter adapter = new LicenseAdapter(this, data);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Draws a divider between the vertically stacked items using the list_divider_height
        // drawable.
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.list_divider_height, 0));
    }

    /**
     * Rows are read from items, the list DataAdapter holds from the constructor's super call, both
     * when binding and when a link is clicked.
     */
    private class LicenseAdapter extends DataAdapter<ValueMap<String, String>, LicenseAdapter.LicenseViewHolder> {

        private LayoutInflater inflater;

        public LicenseAdapter(BaseActivity context, List<ValueMap<String, String>> maps) {
            super(maps);
            // The activity's inflater carries the activity context, so item layouts pick up its
            // theme and the locale set in attachBaseContext.
            inflater = context.getLayoutInflater();
        }

        /**
         * Caches the three text views once per inflated item, so binding does not search the view
         * tree again.
         */
        class LicenseViewHolder extends RecyclerView.ViewHolder {

            private TextView nameView;
            private TextView summaryView;
            private TextView licenseView;

            public LicenseViewHolder(View itemView) {
                super(itemView);
                nameView = itemView.findViewById(R.id.name_tvw);
                summaryView = itemView.findViewById(R.id.summary_tvw);
                licenseView = itemView.findViewById(R.id.license_tvw);

                // The click listener is attached once per holder, not per bind, so the row is
                // looked up when the click happens rather than captured here.
                itemView.findViewById(R.id.go_github_tvw).setOnClickListener(v -> openGithub(v));
            }

            private void openGithub(View view) {
                // getAdapterPosition gives the row this holder shows at click time, which stays
                // correct after the holder is rebound to another row.
                ValueMap<String, String> map = items.get(getAdapterPosition());
                String link = map.getString("github");
                // Started through the outer activity because the holder is not a Context; the
                // shown library name is passed along with the link.
                OpenLicenseActivity.this.startActivity(WebActivity.createIntent(link, nameView.getText().toString()));
            }
        }

        /**
         * It passes false so the RecyclerView, not the
         * inflater, attaches the item to its parent.
         */
        public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new LicenseViewHolder(inflater.inflate(R.layout.list_item_open_source_license, parent, false));
        }

        /**
         * Only the three text fields are set here; the github link is fetched on click in
         * openGithub.
         */
        public void onBindViewHolder(LicenseViewHolder holder, int position) {
            ValueMap<String, String> map = items.get(position);
            holder.nameView.setText(map.getString("name"));
            holder.licenseView.setText(map.getString("license"));
            holder.summaryView.setText(map.getString("summary"));
        }
    }
}
