/*
 * Shows the app's About screen: a wave header, a list of info and action rows, and a link to the
 * open-source licenses. onCreate builds the rows with PairListBuilder and hands them to an
 * anonymous SettingAdapter whose onItemClick switches on each row's "name" string resource.
 * Contact and group rows fetch locale-specific content over HTTP, then return to the UI thread to
 * show a dialog or popup menu. An update check rewrites row 0's summary and caches the version
 * info in latestVersionInfo, which the version row's click handler then reads. Feedback results
 * come back through ResultCallback.onResult.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.OpenLicenseActivity;
import com.Belnofen.WoodenLetter.adapter.DataAdapter;
import com.Belnofen.WoodenLetter.adapter.SettingAdapter;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.feature.FeedbackSender;
import com.Belnofen.WoodenLetter.feature.HttpClientHolder;
import com.Belnofen.WoodenLetter.feature.LocaleWrapper;
import com.Belnofen.WoodenLetter.feature.PairListBuilder;
import com.Belnofen.WoodenLetter.feature.ResultCallback;
import com.Belnofen.WoodenLetter.feature.WaveAnimation;
import com.Belnofen.WoodenLetter.settings.UpdateChecker;
import com.Belnofen.WoodenLetter.tools.FeatureLists;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.IntentUtils;
import com.Belnofen.WoodenLetter.util.ShareDialog;
import com.Belnofen.WoodenLetter.util.ValueMap;
import com.gelitenight.waveview.library.WaveView;
import com.litesuits.common.utils.PackageUtil;
import com.song.woodbox.R;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutActivity extends BaseActivity implements ResultCallback {

    /**
     * Stopped in onDestroy when set.
     */
    WaveAnimation waveAnimation;
    /**
     * Version details from the last update check. Null until the UpdateChecker listener fires, so
     * the version row falls back to running a fresh check.
     */
    ValueMap latestVersionInfo;

    private void onBackClicked(View view) {
        finish();
    }

    private void onLicenseClicked(View view) {
        openActivity(OpenLicenseActivity.class);
    }

    /**
     * Maps a feedback status code to a toast. 0 means success, -2 means no network, and -1 or any
     * other value shows the failure text. For example, code 3 matches no case and keeps the
     * default feedback_failed.
     */
    private void showFeedbackResult(int code) {
        int msg = R.string.feedback_failed;
        switch (code) {
            case 0:
                msg = R.string.feedback_success;
                break;
            case -1:
                msg = R.string.feedback_failed;
                break;
            case -2:
                msg = R.string.not_network;
        }
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void initView() {
        // Only the header wave is configured here. The rows are filled in onCreate, which expects
        // this layout to be in place once super.onCreate returns.
        setContentView(R.layout.activity_about);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setNavigationOnClickListener(this::onBackClicked);
        WaveView waveView = findViewById(R.id.wave_vw);
        // The second wave uses the same theme color at 40% alpha, so the two layers can be told
        // apart.
        waveView.setWaveColor(
                ColorUtils.getThemeColor(this)
                ,
                ColorUtils.adjustAlpha(ColorUtils.getThemeColor(this), 0.4f)
        );
        waveView.setShapeType(WaveView.ShapeType.SQUARE);
        waveView.setWaveShiftRatio(.3f);
        waveView.setAmplitudeRatio(0.08f);
        waveView.setShowWave(true);
    }
    @Override
    public void onResult(int result) {
        // runOnUiThread makes sure the toast is built on the main thread, whatever thread reports
        // the result.
        runOnUiThread(()->showFeedbackResult(result));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Each group of put calls fills one row and addRow starts the next. Rows keep this order,
        // so the version row stays at index 0, where updateSummary rewrites it.
        PairListBuilder<String, Object> list = new PairListBuilder<>();
        list
                .put("name", R.string.version_status)
                .put("summary", "7.0.4")
                .put("icon", R.drawable.ic_assessment_gay_24dp)

                .addRow()
                .put("name", R.string.number_of_apps)
                .put("summary", getString(R.string.contained_apps, FeatureLists.getToolsForLocale().length))
                .put("icon", R.drawable.ic_apps_gay_24dp)

                .addRow()
                .put("name", R.string.join_group)
                .put("icon", R.drawable.ic_group_add_gay_24dp)
                .put("summary", R.string.summary_join_group)

                .addRow()
                .put("name", R.string.rating_for_me)
                .put("icon", R.drawable.ic_star_half_gay_24dp)

                .addRow()
                .put("name", R.string.share_app)
                .put("icon", R.drawable.ic_share_black_24dp)

                .addRow()
                .put("name", R.string.contact_developer)
                .put("icon", R.drawable.ic_person_add_gay_24dp)

                .addRow()
                .put("name", R.string.quick_feedback)
                .put("icon", R.drawable.ic_chat_gay_24dp)

                .addRow();

        // Clicks are told apart by the "name" resource id, not by position, so rows can be
        // reordered without touching the switch.
        SettingAdapter adapter = new SettingAdapter(activity,list){
            private void submitFeedback(ActionDialog dialog) {
                EditText input = dialog.findViewById(R.id.input_edt);
                EditText contact = dialog.findViewById(R.id.contact_edt);
                String text = input.getText().toString();
                String contactText = contact.getText().toString();
                // Passing this activity as the callback sends the send status to onResult.
                FeedbackSender.getInstance()
                        .setCallback(AboutActivity.this)
                        .sendFeedback(text, contactText);
            }
            @Override
            public void onItemClick(DataAdapter ad, List<ValueMap> data, ValueMap item, int position, View anchor) {
                switch (item.getInt("name")) {
                    case R.string.version_status:
                        // Acts only when updateSummary has appended the "has updated" text. With
                        // the latest version installed, the click does nothing.
                        if (item.getString("summary").contains(getString(R.string.version_has_updated))) {
                            UpdateChecker updateChecker = new UpdateChecker(activity);
                            // Without cached version info a full check runs. Otherwise the dialog
                            // reuses what the first check returned.
                            if (latestVersionInfo == null) {
                                updateChecker.start();
                            } else {
                                updateChecker.showUpdateDialog(latestVersionInfo, true);
                            }
                        }
                        break;
                    case R.string.contact_developer:
                        // The locale is passed as a query parameter, so the server can reply in
                        // the user's language.
                        Request request = new Request.Builder()
                                .url("https://appserver.example/letter/api/play/contact.php?lang=" + LocaleWrapper.getLocale(activity))
                                .get()
                                .build();
                        HttpClientHolder.getClient().newCall(request)
                                .enqueue(new Callback() {
                                    private void showContactDialog(String msg) {
                                        // The message is set to an empty string so the dialog
                                        // creates its message view. That view exists only after
                                        // show(), which is why findViewById comes after it.
                                        AlertDialog dialog = new AlertDialog.Builder(activity)
                                                .setTitle(R.string.contact_developer)
                                                .setMessage("")
                                                .setPositiveButton(android.R.string.ok, null)
                                                .show();
                                       TextView msgTvw = dialog.findViewById(android.R.id.message);

                                        // The reply is read as HTML, and LinkMovementMethod makes
                                        // any links in it clickable.
                                        msgTvw.setText(Html.fromHtml(msg));
                                        msgTvw.setMovementMethod(LinkMovementMethod.getInstance());
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        // OkHttp calls this on a background thread. The body is
                                        // read there, and only the finished string is posted to
                                        // the UI thread.
                                        String msg = response.body().string();
                                        response.close();
                                        runOnUiThread(() -> showContactDialog(msg));
                                    }
                                });
                        break;
                    case R.string.join_group:
                        Request request2 = new Request.Builder()
                                .url("https://appserver.example/letter/api/play/group.php?lang=" + LocaleWrapper.getLocale(activity))
                                .get()
                                .build();
                        HttpClientHolder.getClient().newCall(request2)
                                .enqueue(new Callback() {
                                    private void showGroupMenu(String result, View anchor) {
                                        try {
                                            // Each top-level key of the JSON reply becomes one
                                            // menu item. Its value is the JSON that IntentUtils
                                            // turns into an Intent when the item is tapped.
                                            JSONObject object = new JSONObject(result);
                                            Iterator<String> it = object.keys();
                                            Log.d("test", String.valueOf(it));
                                            // The menu is anchored to the row view that was
                                            // clicked.
                                            PopupMenu popupMenu = new PopupMenu(activity, anchor);
                                            Menu menu = popupMenu.getMenu();
                                            while (it.hasNext()) {
                                                menu.add(it.next().toString());
                                            }
                                            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                                @Override
                                                public boolean onMenuItemClick(MenuItem menuItem) {
                                                    try {
                                                        // The item is matched back to its JSON entry by
                                                        // title, which works because JSON object keys are
                                                        // unique.
                                                        JSONObject app = object.getJSONObject(menuItem.getTitle().toString());
                                                        Intent intent = IntentUtils.fromJson(app);
                                                        // Checking for an activity first avoids a launch
                                                        // failure and shows the "not installed" toast
                                                        // instead.
                                                        if (IntentUtils.isAvailable(activity, intent)) {
                                                            activity.startActivity(intent);
                                                        } else {
                                                            Toast.makeText(activity, R.string.not_install_app, Toast.LENGTH_SHORT).show();
                                                        }
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    return false;
                                                }
                                            });
                                            popupMenu.show();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        String result = response.body().string();
                                        response.close();
                                        // anchor is the clicked row captured from onItemClick, so
                                        // the menu appears under the row that was tapped.
                                        runOnUiThread(() -> showGroupMenu(result, anchor));
                                    }
                                });
                        break;
                    case R.string.rating_for_me:
                        Intent intent = new Intent();
                        if(PackageUtil.isInsatalled(activity,UpdateChecker.marketPackage)){
                            intent.setPackage(UpdateChecker.marketPackage);
                        }
                        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(activity, R.string.not_install_app, Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case R.string.share_app:
                        // The store link is put into the share_letter template before sharing.
                        new ShareDialog(activity).setShareData(activity.getString(R.string.share_letter, "https://play.google.com/store/apps/details?id=com.song.woodbox")).share();
                        break;
                    case R.string.quick_feedback:
                        ActionDialog feedbackDialog = new ActionDialog(activity);
                        feedbackDialog.setTitle(R.string.quick_feedback);
                        feedbackDialog.setCustomView(R.layout.dialog_feedback);
                        feedbackDialog.setIconRes(R.drawable.ic_chat_gay_24dp);
                        feedbackDialog.setFullHeight();
                        // The dialog is passed to submitFeedback so it can read the two input
                        // fields from this dialog's custom view.
                        feedbackDialog.setPositiveButton(R.string.submit, () -> submitFeedback(feedbackDialog));
                        feedbackDialog.show();
                }
            }
        };
        // Applies one fixed grey tint to every row icon.
        adapter.setIconTint(0xFF757575);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        // The check runs on every creation. Its listener refreshes row 0 and caches the returned
        // details.
        new UpdateChecker(this)
                .setListener((message, hasNewVersion) -> {
                    updateSummary(list,adapter,message, hasNewVersion);

                }).check();

        TextView licenseView = findViewById(R.id.license_tvw);
        licenseView.setOnClickListener(this::onLicenseClicked);
    }


    private void updateSummary(PairListBuilder<String, Object> list,SettingAdapter adapter, ValueMap message, boolean hasNewVersion) {
        // Row 0's summary becomes the version followed by either "has updated" or "latest" text.
        // The version click handler tests for the former.
        list.replaceValue(0, "summary", "7.0.4  " + getString(hasNewVersion ? R.string.version_has_updated : R.string.already_the_latest_ver));
        // The list is changed in place, so the adapter must be told to redraw it.
        adapter.notifyDataSetChanged();
        latestVersionInfo = message;
    }

    @Override
    protected void onDestroy() {
        if (waveAnimation != null) {
            waveAnimation.stopAnimation();
        }
        super.onDestroy();
    }

}
