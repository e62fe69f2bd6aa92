/*
 * Keeps a folder of sticker images filled and shows it in a three-column grid. On a first visit it
 * fetches a JSON config and offers to download the zip package it names. It then unzips the
 * package into the folder, records the package version in preferences and reveals the grid with a
 * circular animation. On later visits it reveals the grid at once and offers a package only when
 * the config's version is higher. Users add images through the Matisse picker, delete them with a
 * long press, or tap one to open PhizMakeActivity, whose result is passed back to the caller when
 * the screen was opened with ACTION_GET_CONTENT.
 */
package com.Belnofen.WoodenLetter.program.phiz;

import android.animation.Animator;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.animation.AccelerateInterpolator;
import android.widget.Button;
import android.widget.ProgressBar;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.ImageGridAdapter;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.dialog.SpinnerProgressDialog;
import com.Belnofen.WoodenLetter.feature.WaveAnimation;
import com.Belnofen.WoodenLetter.util.Downloader;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.Belnofen.WoodenLetter.util.ZipUtil;
import com.gelitenight.waveview.library.WaveView;
import com.litesuits.common.assist.Network;
import com.litesuits.common.io.FileUtils;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class PhizActivity extends BaseActivity {

    /**
     * This is the folder the grid lists; picked images are copied into it and downloaded packages
     * are unzipped into it.
     */
    File phizDir;
    ProgressBar progressBar;
    private RecyclerView recyclerView;
    private ImageGridAdapter adapter;
    /**
     * Stays 0 unless the activity was opened with ACTION_GET_CONTENT; a nonzero value makes taps
     * start PhizMakeActivity for a result under this code.
     */
    private int requestCode;
    /**
     * Holds the installed package version under "ver"; a missing value reads as 0, which means
     * nothing is installed.
     */
    SharedPreferences prefs;
    /**
     * Length of the circular reveal in milliseconds; onCreate lowers it to 600 when the images are
     * already on disk.
     */
    private int animDuration = 800;
    WaveView waveView;

    // 文件拷贝到指定目录
    // 复制图片到匹配子目录 -> 刷新RecyclerView
    private void handlePickedImages(Intent data) {
        // Runs on a worker thread started by onActivityResult, so file copies stay off the UI
        // thread while each grid update is posted back to it.
        List<String> paths = Matisse.obtainPathResult(data);
        for (String path : paths) {
            String filename = new File(path).getName();
            // The copy keeps the picked file's name inside phizDir.
            String toPath = phizDir.getAbsolutePath() + "/" + filename;

            try {
                FileUtils.copyFile(new File(path), new File(toPath));
            } catch (IOException e) {
                e.printStackTrace();
            }
            // toPath is a new local on each pass, so each posted lambda adds its own file.
            activity.runOnUiThread(() -> addImage(toPath));
        }
        // This is posted after every addImage, and posts run in order, so the scroll reaches the
        // last image added.
        activity.runOnUiThread(this::scrollToEnd);
    }

    private void onRetryClick(View v) {
        fetchConfig();
    }

    /**
     * 滑动到最底部
     */
    private void scrollToEnd() {
        // Skips the scroll while the grid has no adapter; with n items the target position is n -
        // 1.
        if (recyclerView != null && recyclerView.getAdapter() != null) {
            recyclerView.smoothScrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
        }
    }

    /**
     * 刷新View
     *
     * @param toPath 图片的地址
     */
    private void addImage(String toPath) {
        if (recyclerView != null) {
            ImageGridAdapter adapter = ((ImageGridAdapter) recyclerView.getAdapter());
            // Before the grid has its adapter, the adapter lists the copied file when it is made.
            if (adapter != null)
                adapter.addItem(toPath);
        }
    }

    // 从服务器获取配置文件 [JSON]，解析后弹窗提示是否下载
    private void fetchConfig() {
        // With no connection the snackbar stays on screen until the user taps retry, which calls
        // this method again.
        if (!Network.isConnected(activity)){
            Snackbar.make(getRootView(), R.string.not_network, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.try_again, this::onRetryClick).show();
            return;
        }
        // The request is queued, so both callbacks run off the UI thread, and each one posts its
        // UI work back with runOnUiThread.
        new OkHttpClient().newCall(new Request.Builder().method("GET", null).url("https://phiz-config.example/api/v1/config.php?item=phiz").build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(this::reportFailure);
                    }

                    private void reportFailure() {
                        activity.showSnackbarRes(R.string.download_failed);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read on the network thread, while parsing and every view
                        // change happen inside the posted Runnable.
                        final String json = response.body().string();
                        activity.runOnUiThread(new Runnable() {
                            // Kept on the Runnable so the download callbacks below can stop the
                            // same animation.
                            private WaveAnimation waveAnimation;

                            @Override
                            public void run() {
                                try {
                                    // json解析
                                    JSONObject jsonObject = new JSONObject(json);
                                    // The config needs an int "ver" and a string "down_url"; if
                                    // either is missing or the text is not JSON, the catch hides
                                    // the spinner and shows the failure snackbar.
                                    final int ver = jsonObject.getInt("ver");
                                    final String url = jsonObject.getString("down_url");

                                    // UI切换
                                    progressBar.setVisibility(View.GONE);
                                    waveView.setVisibility(View.VISIBLE);
                                    waveView.setWaveColor(Color.WHITE, 0x55FFFFFF);
                                    waveView.setShapeType(WaveView.ShapeType.CIRCLE);
                                    waveView.setShowWave(true);
                                    waveAnimation = new WaveAnimation(waveView);
                                    // The wave keeps moving while the dialog is open; choosing
                                    // download passes url and ver to startDownload.
                                    waveAnimation.startAnimation();

                                    // 选着是否下载的对话框
                                    new AlertDialog.Builder(activity)
                                            .setTitle(R.string.prompt)
                                            .setMessage(R.string.whether_to_download_phiz)
                                            .setPositiveButton(R.string.download, (dialog, which) -> startDownload(url, ver, dialog, which))
                                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> onCancelDownload(dialog,which)).show();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    progressBar.setVisibility(View.GONE);
                                    reportFailure();
                                }
                            }

                            // Declining the first download closes the screen, because no images
                            // have been installed to show.
                            private void onCancelDownload(DialogInterface dialog, int which) {
                                finish();
                            }

                            // 开始下载
                            private void startDownload(String url, final int ver, DialogInterface dialog, int which) {
                                // The zip is always saved to the same phiz.zip path in the
                                // download folder.
                                new Downloader.DownloadBuilder(activity)
                                        .setUrl(url)
                                        .setSavePath(FileHelper.getDownloadDir() + "/phiz.zip")
                                        .setCallback(new Downloader.DownloadCallback() {
                                            @Override
                                            public void onProgress(int pos) {
                                                // pos is a percentage, so 45 becomes a fill ratio of
                                                // 0.45 on the wave.
                                                waveView.setWaterLevelRatio(pos / 100.f);
                                            }

                                            @Override
                                            public void onSuccess(String toPath) {
                                                // 解压缩
                                                new Thread(() -> unzipAndNotify(toPath, ver)).start();
                                            }

                                            // Unzipping runs on its own thread, and the finishing
                                            // steps are posted back to the UI thread.
                                            private void unzipAndNotify(String toPath, int ver) {
                                                try {
                                                    ZipUtil.unzip(toPath, phizDir.getAbsolutePath());
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                activity.runOnUiThread(() -> onUnzipDone(ver));
                                            }

                                            private void onUnzipDone(int ver) {
                                                startReveal();
                                                waveAnimation.stopAnimation();
                                                // The version is written only after unzipping, and a
                                                // stored version above 0 is what later lets onCreate
                                                // skip the first-run path.
                                                prefs.edit().putInt("ver", ver).apply();
                                            }

                                            @Override
                                            public void onError(Call call, Exception e) {
                                                // A failed download leaves the stored version as it
                                                // was.
                                                waveAnimation.stopAnimation();
                                                reportFailure();
                                            }
                                        }).start();
                            }
                        });
                    }
                });
    }

    private void revealRecyclerView() {
        recyclerView.setVisibility(View.VISIBLE);
        // The centre is half the screen width and half of the content height minus 56 dp. max is
        // the distance from that centre to a corner, so the final circle covers the whole area.
        // Example: a centre of (540, 900) gives max = sqrt(540*540 + 900*900) ≈ 1049.6.
        int centerX = ScreenUtil.getScreenWidth(activity) / 2;
        int centerY = (ScreenUtil.getContentHeight(activity, false) - ScreenUtil.dp2px(activity, 56f)) / 2;
        float max = (float) Math.sqrt(centerX * centerX + centerY * centerY);
        // Circular reveal needs API 21; setupAdapter is hooked to the animation's end, so the grid
        // is filled only after the reveal finishes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Animator animator = ViewAnimationUtils
                    .createCircularReveal(recyclerView, centerX, centerY, 0, max);
            animator.setDuration(animDuration);
            animator.setInterpolator(new AccelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    setupAdapter();
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
            // The wave view is hidden 300 ms into the reveal; progressBar is used only to post the
            // delayed call.
            progressBar.postDelayed(this::hideWaveView, 300);
        }
    }

    private void hideWaveView() {
        waveView.setVisibility(View.GONE);
    }

    /**
     * 初始化
     */
    @Override
    protected void initView() {
        setContentView(R.layout.activity_phiz);
        recyclerView = findViewById(R.id.phizRecVw);
        progressBar = findViewById(R.id.progressbar);
        // Animates the later addItem and removeAt changes in the grid.
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        waveView = findViewById(R.id.wave_vw);
        waveView.setWaterLevelRatio(0);
        setSupportActionBar(findViewById(R.id.toolbar));

        // requestCode is only taken from the intent when the caller asked for content back.
        if (Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())){
            requestCode = getIntent().getIntExtra("requestCode", 0);
        }
    }

    //路径
    @Override
    protected void initData() {
        // Sets phizDir and prefs, which onCreate, the download callbacks and setupAdapter all
        // read.
        phizDir = FileHelper.getAppSubDir(activity, "phiz");
        prefs = activity.getSharedPreferences("phiz", MODE_PRIVATE);
    }

    /**
     * 初始化视图
     */
    public void setupAdapter() {
        // Builds a new adapter from the folder's current listing with 3 columns, which matches the
        // three-span staggered layout.
        adapter = new ImageGridAdapter(this, phizDir.listFiles(), 3);
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        adapter.setListener(new ImageGridAdapter.OnImageClickListener() {
            @Override
            public boolean onItemLongClick(final ImageGridAdapter adapter, final List<String> data, final String item, final int pos) {
                ActionDialog actionDialog = new ActionDialog(activity);
                actionDialog.setTitle(R.string.prompt);
                actionDialog.setMessageRes(R.string.confirm_deletion);
                // Deletion waits for confirmation, then removes the grid item and its file on
                // disk.
                actionDialog.setPositiveListener(() -> deleteItem(adapter, pos, item));
                actionDialog.show();
                return true;
            }

            @Override
            public void onItemClick(ImageGridAdapter adapter, List<String> data, String item, int pos) {
                Intent intent = new Intent().setClass(activity, PhizMakeActivity.class)
                        .putExtra("requestCode", requestCode)
                        .putExtra("imgPath", item);
                // A value of 0 means a normal launch with no result expected; any other value
                // brings PhizMakeActivity's result back under the caller's code.
                if (requestCode == 0){
                    activity.startActivity(intent);
                }else {
                    activity.startActivityForResult(intent, requestCode);
                }
            }
        });
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(manager);
    }

    private void deleteItem(ImageGridAdapter adapter, int pos, String item) {
        adapter.removeAt(pos);
        new File(item).delete();
    }
    public void startReveal() {
        // Posted to the RecyclerView's queue, so the reveal starts after the UI work already
        // queued.
        recyclerView.post(this::revealRecyclerView);
    }

    public void refreshAdapter() {
        if (adapter != null) {
            // The old adapter's list is cleared and detached before a new adapter is built from
            // the folder, so images unzipped by an update appear.
            adapter.getItems().clear();
            adapter = null;
            recyclerView.setAdapter(null);
        }
        setupAdapter();
    }

    public void checkForUpdate() {
        // Unlike fetchConfig, a failed request here shows nothing, and the grid keeps the
        // installed images.
        if (!Network.isConnected(activity)){
            activity.showSnackbarRes(R.string.not_network);
            return;
        }
        // 检查版本更新
        new OkHttpClient().newCall(new Request.Builder().method("GET", null).url("https://phiz-config.example/api/v1/config.php?item=phiz").build())
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        final String body = response.body().string();
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject jsonObject = new JSONObject(body);
                                    final String url = jsonObject.getString("down_url");
                                    final int version = jsonObject.getInt("ver");
                                    // Only a config version above the stored one prompts the user,
                                    // and with a stored 0 any positive version does. Example:
                                    // stored 3 and config 4 prompts, while config 3 does not.
                                    if (version > prefs.getInt("ver", 0)) {
                                        // 需要更新
                                        final SpinnerProgressDialog progressDialog = new SpinnerProgressDialog(activity, View.GONE)
                                                .setTitle(R.string.prompt)
                                                .setMessageRes(R.string.phiz_update_point)
                                                .setPositiveButton(android.R.string.ok, null)
                                                .show();
                                        final Button button = progressDialog.getPositiveButton();
                                        // The listener goes on the button returned after show(),
                                        // replacing the null listener given to the builder.
                                        button.setOnClickListener(v -> onDownloadClicked(progressDialog, button, url, version, v));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            private void onDownloadClicked(final SpinnerProgressDialog progressDialog, Button button, String url, int version, View v) {
                                progressDialog.setMessageRes(R.string.downloading);
                                progressDialog.animateIn();
                                // The button is relabelled and its listener removed, so a second
                                // tap cannot start another download.
                                button.setText(R.string.hide);
                                button.setOnClickListener(null);

                                new Downloader.DownloadBuilder(activity)
                                        .setUrl(url)
                                        .setSavePath(FileHelper.getDownloadDir() + "/phiz.zip")
                                        .setCallback(new Downloader.DownloadCallback() {
                                            @Override
                                            public void onSuccess(String toPath) {
                                                // 解压缩
                                                activity.runOnUiThread(() -> showUnzipping(progressDialog));
                                                new Thread(() -> unzipAndNotify(toPath, progressDialog, version)).start();
                                            }

                                            private void unzipAndNotify(String toPath, final SpinnerProgressDialog progressDialog, int version) {
                                                try {
                                                    ZipUtil.unzip(toPath, phizDir.getAbsolutePath());
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                                activity.runOnUiThread(() -> onUnzipDone(progressDialog, version));
                                            }

                                            // Closes the dialog, rebuilds the grid from the folder
                                            // so the new files appear, and only then stores the
                                            // new version.
                                            private void onUnzipDone(final SpinnerProgressDialog progressDialog, int version) {
                                                progressDialog.dismiss();
                                                refreshAdapter();
                                                prefs.edit().putInt("ver", version).apply();
                                            }

                                            private void showUnzipping(final SpinnerProgressDialog progressDialog) {
                                                progressDialog.setMessageRes(R.string.unziping);
                                            }

                                            @Override
                                            public void onError(Call call, Exception e) {
                                                // On failure the dialog closes and the stored
                                                // version is unchanged, so the next check offers the
                                                // update again.
                                                progressDialog.dismiss();
                                                activity.showSnackbarRes(R.string.download_failed);
                                            }
                                        }).start();
                            }
                        });
                    }
                });
    }

    /**
     * 处理选择图片的结果，或把结果返回给调用方
     *
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param intent      返回的数据
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled picks and empty results are ignored and return before super.onActivityResult.
        if (resultCode != RESULT_OK || intent == null) {
            return;
        }

        switch (requestCode) {
            // 11 is the code that the add menu item gives to the Matisse picker.
            case 11:
                new Thread(() -> handlePickedImages(intent)).start();
                break;
                default:
                    // A result under the caller's code comes from PhizMakeActivity; it is handed
                    // back to the caller and this screen closes.
                    if (requestCode == this.requestCode){
                        setResult(RESULT_OK, intent);
                        finish();
                    }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 判断是否需要更新
     *
     * @param savedInstanceState 即保存实例状态
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 判断ver版本号是否存在
        if (prefs.getInt("ver", 0) > 0 && new File(phizDir.getAbsolutePath() + "/1.jpg").isFile()) {
            progressBar.setVisibility(View.GONE);
            animDuration = 600;
            startReveal();
            checkForUpdate();
        } else {
            fetchConfig();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the add item which onOptionsItemSelected matches.
        getMenuInflater().inflate(R.menu.phiz, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * 跳转文件选择图片
     *
     * @param item 是菜单中哪一个选择项
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The item is matched by comparing its title with the add string, not by menu id.
        if (item.getTitle().equals(activity.getString(R.string.add))){
            Matisse.from(activity)
                    // 只选图片
                    .choose(MimeType.ofImage())
                    // 显示选择序号
                    .countable(true)
                    .captureStrategy(new CaptureStrategy(true, "com.one.woodenletter.fileprovider"))
                    // 最大限制8张图片
                    .maxSelectable(8)
                    // 竖屏
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    // 缩略图缩放比例
                    .thumbnailScale(0.85f)
                    // 暗黑主题
                    .theme(R.style.Matisse_Dracula)
                    // 使用Glide加载图片
                    .imageEngine(new GlideEngine())
                    // 请求码 11
                    .forResult(11);
        }
        return super.onOptionsItemSelected(item);
    }
}
