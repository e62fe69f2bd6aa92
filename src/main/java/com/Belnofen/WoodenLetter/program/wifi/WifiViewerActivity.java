package com.Belnofen.WoodenLetter.program.wifi;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.View;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.GenericAdapter;
import com.Belnofen.WoodenLetter.program.shell.CommandExecutor;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.song.woodbox.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Lists the saved Wi-Fi networks with their passwords, read as root; a tap copies the password.
 * Each network is {name, password}, the password null for an open one.
 */
public class WifiViewerActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private View progressBar;
    private TextView hintView;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_wifi_viewer);
        setSupportActionBar(findViewById(R.id.toolbar));
        recyclerView = findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        progressBar = findViewById(R.id.progress_bar);
        hintView = findViewById(R.id.hint_tvw);
    }

    @Override
    protected void initData() {
        new Thread(this::loadNetworks).start();
    }

    /**
     * Android 8 and later keep the networks in WifiConfigStore.xml, older phones in
     * wpa_supplicant.conf. Without root the list stays null.
     */
    private void loadNetworks() {
        List<String[]> networks = null;
        if (CommandExecutor.hasRoot()) {
            String store = CommandExecutor.exec("cat /data/misc/wifi/WifiConfigStore.xml", true).output;
            try {
                networks = store != null && !store.isEmpty() ? parseConfigStore(store)
                        : parseSupplicantConf(CommandExecutor.exec("cat /data/misc/wifi/wpa_supplicant.conf", true).output);
            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
                networks = new ArrayList<>();
            }
        }
        List<String[]> result = networks;
        runOnUiThread(() -> showNetworks(result));
    }

    private void showNetworks(List<String[]> networks) {
        progressBar.setVisibility(View.GONE);
        if (networks == null || networks.isEmpty()) {
            hintView.setText(networks == null ? R.string.wifi_need_root : R.string.wifi_empty);
            hintView.setVisibility(View.VISIBLE);
            return;
        }
        GenericAdapter<String[]> adapter = new GenericAdapter<String[]>(activity, networks, R.layout.list_item_name_value) {
            @Override
            public void onBindViewHolder(GenericHolder holder, int position) {
                String[] network = items.get(position);
                holder.setText(R.id.name_tvw, network[0])
                        .setText(R.id.valueTvw, network[1] == null ? getString(R.string.wifi_no_password) : network[1]);
            }
        };
        adapter.setListener(new GenericAdapter.ItemClickListener() {
            @Override
            public void onItemClick(GenericAdapter adapter, List dataList, View view, int position) {
                copyPassword(networks.get(position));
            }

            @Override
            public void onItemLongClick(GenericAdapter adapter, List dataList, View view, int position) {
            }
        });
        recyclerView.setAdapter(adapter);
    }

    private void copyPassword(String[] network) {
        if (network[1] == null) {
            showToastRes(R.string.wifi_no_password);
            return;
        }
        AppUtil.copyToClipboard(network[1]);
        showToastRes(R.string.copy_completed);
    }

    /**
     * Each WifiConfiguration element holds &lt;string name="SSID"&gt; and, for a secured network,
     * &lt;string name="PreSharedKey"&gt;, both in quotes.
     */
    static List<String[]> parseConfigStore(String xml) throws XmlPullParserException, IOException {
        List<String[]> networks = new ArrayList<>();
        XmlPullParser parser = Xml.newPullParser();
        parser.setInput(new StringReader(xml));
        String ssid = null, psk = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event == XmlPullParser.START_TAG && "string".equals(parser.getName())) {
                String name = parser.getAttributeValue(null, "name");
                if ("SSID".equals(name))
                    ssid = unquote(parser.nextText());
                else if ("PreSharedKey".equals(name))
                    psk = unquote(parser.nextText());
            } else if (event == XmlPullParser.END_TAG && "WifiConfiguration".equals(parser.getName())) {
                if (ssid != null)
                    networks.add(new String[]{ssid, psk});
                ssid = psk = null;
            }
        }
        return networks;
    }

    /**
     * Each network={ ... } block holds a line ssid="..." and, for a secured network, psk="...".
     */
    static List<String[]> parseSupplicantConf(String conf) {
        List<String[]> networks = new ArrayList<>();
        if (conf == null)
            return networks;
        Matcher block = Pattern.compile("network=\\{([^}]*)\\}").matcher(conf);
        while (block.find()) {
            String ssid = field(block.group(1), "ssid");
            if (ssid != null)
                networks.add(new String[]{ssid, field(block.group(1), "psk")});
        }
        return networks;
    }

    private static String field(String block, String key) {
        Matcher matcher = Pattern.compile("^\\s*" + key + "=(.*)$", Pattern.MULTILINE).matcher(block);
        return matcher.find() ? unquote(matcher.group(1).trim()) : null;
    }

    private static String unquote(String value) {
        return value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")
                ? value.substring(1, value.length() - 1) : value;
    }
}
