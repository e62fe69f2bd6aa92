/*
 * Shows the tracking history of one shipment passed in as an ExpressItem. onCreate titles the
 * toolbar from the item's remark, attaches an empty TrackAdapter and starts a KuaidiClient lookup
 * for its number. An anonymous QueryCallback posts the result to the main thread. There it hides
 * the progress bar and either fills the list and toolbar subtitle or shows an error toast.
 */
package com.Belnofen.WoodenLetter.program.courier;

import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.view.DividerItemDecoration;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsActivity extends BaseActivity {

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private TrackAdapter adapter;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_details);
        recyclerView = findViewById(R.id.detailsRecVw);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL,
                R.drawable.list_divider, 0));
        // Rows appended by showResult animate in over 500 ms.
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(500);
        animator.setRemoveDuration(500);
        recyclerView.setItemAnimator(animator);
        setSupportActionBar(findViewById(R.id.toolbar));
        progressBar = findViewById(R.id.progress_bar);
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The code below uses recyclerView and progressBar, which only initView assigns, so both
        // must be set once super.onCreate returns.
        Bundle bundle = getIntent().getExtras();
        assert bundle != null;
        ExpressItem itemBean =
                (ExpressItem) bundle.getSerializable("itemData");
        assert itemBean != null;
        Toolbar toolbar = findViewById(R.id.toolbar);
        // A remark equal to the not_remark placeholder counts as none: "Books" becomes the title,
        // while null or the placeholder gives the logistics_info title.
        if (itemBean.getRemark() != null &&
                !itemBean.getRemark().equals(getString(R.string.not_remark))) {
            toolbar.setTitle(itemBean.getRemark());
        } else {
            toolbar.setTitle(R.string.logistics_info);
        }

        adapter = new TrackAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // OkHttp calls back on a background thread, so both methods post their view work to the
        // main thread.
        QueryCallback callback = new QueryCallback() {
            private void showResult(Toolbar toolbar, String status, JSONArray array) {
                // The status goes to the subtitle, not the adapter, so no row on this screen shows
                // a status line.
                toolbar.setSubtitle(status);
                progressBar.setVisibility(View.GONE);
                // An entry missing "time" or "context" is logged and skipped while the rest are
                // still added.
                for (int i = 0; i < array.length(); i++) {
                    try {
                        JSONObject trace = array.getJSONObject(i);
                        HashMap<String, String> hashMap = new HashMap<>();
                        hashMap.put("time", trace.getString("time"));
                        hashMap.put("context", trace.getString("context"));
                        adapter.addItem(hashMap);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }

            private void showError() {
                progressBar.setVisibility(View.GONE);
                showToastRes(R.string.query_error);
            }

            @Override
            public void onSuccess(final String status, final JSONArray messages) {
                activity.runOnUiThread(() -> showResult(toolbar, status, messages));
            }

            @Override
            public void onFailure() {
                activity.runOnUiThread(() -> showError());
            }
        };
        KuaidiClient.create().setQuery(itemBean.getNumber())
                .setCallback(callback).execute();
    }
}
