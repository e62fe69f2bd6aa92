/*
 * Standalone lookup screen. The user can type a courier number, tap the last-queried number, or
 * accept a Snackbar that offers to query copied clipboard text. Each path ends in query, which
 * clears the list, shows progress and starts a KuaidiClient request with this activity as
 * callback. Results are posted to the main thread. A lookup with at least one trace entry stores
 * its number as "last_query_courier", which initView shows next time and checkClipboard uses to
 * skip re-offering the same text.
 */
package com.Belnofen.WoodenLetter.program.courier;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.view.DividerItemDecoration;
import com.song.woodbox.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KuaidiLiteActivity extends BaseActivity implements QueryCallback {

    private EditText queryEdit;
    private View queryIcon;
    private RecyclerView recyclerView;
    private TrackAdapter adapter;
    private View progressBar;
    private LinearLayout lastCourierLayout;
    private String lastQueryNumber;

    /**
     * Only an empty field is ignored; whitespace-only text is still queried.
     */
    private void onQueryClick(View view) {
        String numberStr = queryEdit.getText().toString();
        if (numberStr.length() != 0) {
            query(numberStr);
        }
    }

    private void onLastCourierClick(String s, View v) {
        query(s);
    }

    private void showResult(String status, JSONArray messages) {
        progressBar.setVisibility(View.GONE);
        adapter.setStatus(status);
        // Status is set before rows are added, so it appears on row 0 when that row is first
        // bound. A lookup with no entries is not remembered.
        if (messages.length() > 0)
            activity.saveString("last_query_courier", lastQueryNumber);
        else
            activity.showToastRes(R.string.not_courier_info);
        for (int i = 0; i < messages.length(); i++) {
            try {
                JSONObject trace = messages.getJSONObject(i);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("time", trace.getString("time"));
                hashMap.put("context", trace.getString("context"));
                adapter.addItem(hashMap);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Offers to query a copied courier number unless it was the last one queried
    private void checkClipboard() {
        String text = AppUtil.getClipboardText();
        // equals(null) is false, so with nothing saved this check passes through.
        if (text.equals(loadString("last_query_courier", null)))
            return;
        String number = extractNumber(text);
        // extractNumber takes the first digit run: "SF1234567890" gives "1234567890", 10 digits
        // over 8 and 12 characters under 20, so the offer appears. The action queries the whole
        // clipboard text, not just the digits.
        if (number.length() > 8 && text.length() < 20) {
            Snackbar.make(findViewById(R.id.coordinator),
                    R.string.courier_number_has_been_copied, Snackbar.LENGTH_LONG)
                    .setAction(R.string.query, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            query(text);
                        }
                    }).show();
        }
    }

    private void showError() {
        progressBar.setVisibility(View.GONE);
        showToastRes(R.string.query_error);
    }

    @Override
    public void onSuccess(final String status, final JSONArray messages) {
        activity.runOnUiThread(() -> showResult(status, messages));
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(() -> showError());
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_kuaidi_lite);
        queryIcon = findViewById(R.id.query_ivw);
        queryEdit = findViewById(R.id.query_edit);
        progressBar = findViewById(R.id.progress_bar);
        recyclerView = findViewById(R.id.recycler_view);
        adapter = new TrackAdapter(this, new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(
                this, LinearLayoutManager.VERTICAL, R.drawable.list_divider, 0));
        DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(500);
        animator.setRemoveDuration(500);
        recyclerView.setItemAnimator(animator);
        lastCourierLayout = findViewById(R.id.query_last_courier_lly);
        // The saved number is read once here, so a number saved later in this session does not
        // change the shortcut until the activity is recreated. The layout's first child must be
        // the TextView and its second the clickable view.
        String savedNumber = loadString("last_query_courier", null);
        if (savedNumber != null) {
            lastCourierLayout.setVisibility(View.VISIBLE);
            ((TextView) lastCourierLayout.getChildAt(0)).setText(savedNumber);

            lastCourierLayout.getChildAt(1).setOnClickListener(
                    v -> onLastCourierClick(savedNumber, v)
            );
        } else {
            // INVISIBLE keeps the row's space, while query later uses GONE to collapse it.
            lastCourierLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void initData() {

    }

    public void query(String numberStr) {
        if (lastCourierLayout.getVisibility() == View.VISIBLE) {
            lastCourierLayout.setVisibility(View.GONE);
        }
        adapter.clear();
        progressBar.setVisibility(View.VISIBLE);
        // Every shown caller runs on the main thread and results are posted back to it, so this
        // assignment is in place before showResult reads it.
        KuaidiClient.create().setQuery(numberStr)
                .setCallback(KuaidiLiteActivity.this).execute();
        lastQueryNumber = numberStr;
    }

    public String extractNumber(final String str) {
        // Returns the first run of digits, e.g. "No. 4521 / 88" gives "4521", or an empty string
        // when there is none.
        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(str);
        if (m.find()) {
            return m.group(0);
        }
        return "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both lines need the content view and queryIcon that initView sets up.
        checkClipboard();
        queryIcon.setOnClickListener(view -> onQueryClick(view));
    }
}
