/*
 * Queries an update service over HTTP, hands the parsed JSON fields to an UpdateListener, and by
 * default shows a bottom-sheet dialog offering a store link or a direct APK download. check() runs
 * the request on OkHttp's background thread and posts the result to the UI thread. The update
 * decision comes from comparing the returned ver_code with a fixed number. start() installs
 * showUpdateDialog as the listener before checking, so a listener given through setListener
 * applies only when check() is called directly.
 */
package com.Belnofen.WoodenLetter.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.dialog.AppBottomSheetDialog;
import com.Belnofen.WoodenLetter.feature.LocaleWrapper;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.Downloader;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.JsonUtils;
import com.Belnofen.WoodenLetter.util.ValueMap;
import com.litesuits.common.utils.PackageUtil;
import com.song.woodbox.R;

import java.io.File;
import java.io.IOException;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UpdateChecker {
    public static String marketPackage = "com.android.vending";
    UpdateListener listener;
    BaseActivity activity;

    public UpdateChecker(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * 打开应用商店。
    (Opens app store.)
     */
    private static void openMarket(Context activity, String packageName) {
        if (PackageUtil.isInsatalled(activity, marketPackage)) {
            Intent intent = new Intent();
            intent.setPackage(marketPackage);
            intent.setData(Uri.parse("market://details?id=" + packageName));
            activity.startActivity(intent);
        } else {
            AppUtil.openUrl(activity, "https://play.google.com/store/apps/details?id=com.song.woodbox");
        }
    }

    private void openStore(View v) {
        openMarket(activity,activity.getPackageName());
    }

    /**
     * The dialog is dismissed before either branch. Without an APK URL this falls back to the same
     * store path as the other button.
     */
    private void onDownloadClick(AppBottomSheetDialog dialog,boolean hasOnlineApk,ValueMap<String,String> map,View v) {
        dialog.dismiss();
            if (hasOnlineApk) {
                new Downloader.DownloadBuilder(activity)
                        .setUrl(map.getString("apk_url"))
                        .setSavePath(FileHelper.getDownloadDir() + "/app.apk")
                        .setCallback(new Downloader.DownloadCallback() {
                            private void onDownloaded(String path) {
                                activity.showToastRes(R.string.download_complete);
                                // The saved file is handed to AndPermission, which starts the
                                // system package installer for it.
                                com.yanzhenjie.permission.AndPermission.with(activity).install().file(new File(path)).start();
                            }

                            @Override
                            public void onSuccess(String path) {
                                // onSuccess is moved to the UI thread before the toast is shown
                                // and the install is started.
                                activity.runOnUiThread(() -> onDownloaded(path));
                            }
                        }).start();
            } else {
                openMarket(activity,activity.getPackageName());
            }
    }

    public UpdateChecker setListener(UpdateListener listener) {
        this.listener = listener;
        return this;
    }

    public void start() {
        // Replaces any listener set earlier through setListener.
        this.listener = this::showUpdateDialog;
        check();
    }


    public void showUpdateDialog(ValueMap<String, String> m, boolean updateSignal) {
        // Nothing is shown when no newer version was reported.
        if (!updateSignal) return;
        AppBottomSheetDialog dialog = new AppBottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_update);
        dialog.setRoundedBackground();
        dialog.show();

        ((TextView) dialog.findViewById(R.id.title_tvw)).setText(
                activity.getString(R.string.find_new_release, m.get("ver_name"))
        );
        TextView updateLogTvw = dialog.findViewById(R.id.update_log_tvw);
        // update_log is treated as HTML; LinkMovementMethod makes the links inside it clickable.
        updateLogTvw.setText(Html.fromHtml(m.getString("update_log")));
        updateLogTvw.setMovementMethod(new LinkMovementMethod());
        // setLetterSpacing only exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) updateLogTvw.setLetterSpacing(0.12f);
        Button localUpdate = dialog.findViewById(R.id.bg_update_btn);
        Button onlineUpdate = dialog.findViewById(R.id.play_update_btn);
        boolean containsOnlineApk = m.containsKey("apk_url");
        // Without "apk_url" the direct-download button is hidden; the store button stays visible
        // in every case.
        if (!containsOnlineApk) {
            Objects.requireNonNull(localUpdate).setVisibility(View.GONE);
        }
        onlineUpdate.setOnClickListener(this::openStore);
        localUpdate.setOnClickListener(v -> onDownloadClick(dialog, containsOnlineApk, m, v));
    }

    /**
     * 软件更新功能。
     * update features
     */



    public void check() {
        // The lang query parameter carries the activity's locale, so the returned log text can
        // match the UI language.
        new OkHttpClient().newCall(
                new Request.Builder()
                        .url("https://update-service.example/letter/api/play/update.php?lang=" + LocaleWrapper.getLocale(activity))
                        .get()
                        .build()
        )
                .enqueue(new Callback() {
                    private void notifyResult(ValueMap<String, String> m) {
                        //是否有新版本
                        int ver = Integer.valueOf(m.get("ver_code"));
                        listener.onComplete(m, ver > 201904210);
                    }

                    // A network failure is ignored: the listener is not called and no dialog
                    // appears.
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the whole body before the response is closed. A null map
                        // from JsonUtils ends the check without calling the listener.
                        String body = response.body().string();
                        response.close();
                        ValueMap<String, String> m = JsonUtils.jsonToMap(body);
                        if (m == null) return;
                        if (listener != null) {
                            // notifyResult runs on the UI thread, which showUpdateDialog needs in
                            // order to create its dialog.
                            activity.runOnUiThread(() -> notifyResult(m));
                        }
                    }
                });
    }

    /**
     * Receives the raw response fields and whether ver_code exceeded the threshold.
     */
    public interface UpdateListener {
        void onComplete(ValueMap<String,String> resultMap,boolean updateSignal);
    }

}
