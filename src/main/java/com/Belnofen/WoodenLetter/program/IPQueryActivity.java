/*
 * Looks up location details for a typed IP address, or for the device's own address, and shows
 * them in a two-column grid of name/value pairs. Both click handlers lead to startQuery, which
 * runs fetchIpInfo on a new thread. That thread posts the request, reads fields from the response
 * body in the order of the labels map, and hands the built list to showResults on the UI thread.
 * The labels map is shared state: its keys are JSON field names and its values are the shown
 * labels.
 */
package com.Belnofen.WoodenLetter.program;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.NameValueAdapter;
import com.show.api.ShowApiRequest;
import com.song.woodbox.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class IPQueryActivity extends BaseActivity {
    private RecyclerView recyclerView;
    /**
     * The LinkedHashMap keeps insertion order, and that order sets the order of the rows in the
     * grid.
     */
    private LinkedHashMap<String, String> labels;

    private void onUseMyIpClick(View view) {
        startQuery(null);
    }

    private void queryInput(EditText editText, View view) {
        String string = editText.getText().toString();
        // An empty box gets a hint and sends nothing, because null, not an empty string, is what
        // selects the own-IP query.
        if (string.isEmpty()) {
            showSnackbarRes(R.string.hint_please_input_ip);
        } else {
            startQuery(string);
        }
    }

    private void showResults(NameValueAdapter.NameValueBuilder nameValueBuilder) {
        NameValueAdapter nameValueAdapter = new NameValueAdapter(this, nameValueBuilder);
        // A new layout manager and adapter are set for each result, so each query replaces the
        // previous grid.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.setAdapter(nameValueAdapter);
    }

    /**
     * This runs off the UI thread because post() returns the response text only after the network
     * call completes.
     */
    private void fetchIpInfo(final String ip) {
        String response;
        // Without an address the service reports the caller's own IP
        if (ip == null) {
            response = new ShowApiRequest("http://route.showapi.com/632-1", "YOUR_SHOWAPI_APP_ID", "YOUR_SHOWAPI_SECRET").post();
        } else {
            response = new ShowApiRequest("http://route.showapi.com/20-1", "YOUR_SHOWAPI_APP_ID", "YOUR_SHOWAPI_SECRET").addTextPara("ip", ip).post();
        }
        try {
            // Only the showapi_res_body object is read. Malformed text or a missing body throws
            // JSONException, which is logged, and the old grid stays with no message to the user.
            JSONObject jsonObject = new JSONObject(response).getJSONObject("showapi_res_body");
            Iterator<Map.Entry<String, String>> iterator = labels.entrySet().iterator();
            NameValueAdapter.NameValueBuilder nameValueBuilder = new NameValueAdapter.NameValueBuilder(activity);
            while (iterator.hasNext()) {
                String name = iterator.next().getKey();
                // getString throws when any one labelled field is absent, so a single missing
                // field drops the whole result.
                nameValueBuilder.addItem(labels.get(name), jsonObject.getString(name));
            }
            // The views may only be changed on the UI thread, so the finished builder is posted
            // back there.
            runOnUiThread(() -> showResults(nameValueBuilder));
        } catch (JSONException e) {
            Log.d("wtr", e.toString());
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }

    /**
     * Each call starts its own thread and earlier ones are not cancelled, so the grid shows
     * whichever query finishes last.
     */
    public void startQuery(final String ip) {
        new Thread(() -> fetchIpInfo(ip)).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_global_ip_query);
        ImageView query = findViewById(R.id.query_ivw);
        EditText editText = findViewById(R.id.ipEdtTxt);
        TextView useMyIp = findViewById(R.id.useMyIpTvw);
        recyclerView = findViewById(R.id.recycler_view);
        // The map is filled before the listeners are attached, so no query can run before the map
        // exists.
        labels = new LinkedHashMap<>();
        labels.put("country", "国家");
        labels.put("region", "地区");
        labels.put("city", "城市");
        labels.put("city_code", "城市代码");
        labels.put("county", "区/县");
        labels.put("isp", "运营商");
        labels.put("ip", "IP地址");
        labels.put("lnt", "经度");
        labels.put("lat", "纬度");
        query.setOnClickListener(v -> queryInput(editText, v));
        useMyIp.setOnClickListener(this::onUseMyIpClick);
    }
}
