/*
 * Dispatches a tool chosen by its string resource id: ids in the constructor's map open a screen
 * through BaseActivity.openActivity, other known ids run a handler in this class, and any other id
 * gets an indefinite "developing" snackbar. Handlers build their dialogs on the UI thread and do
 * blocking work such as root shell commands, file copies, HTTP fetches and audio muxing on a new
 * Thread or AsyncTask, then post results back with activity.runOnUiThread. The animation, battery
 * calibration and battery disguise tools need root and restart the app when it is missing. Picker
 * results come back through activity.addResultListener, keyed by the same request code used to
 * launch the picker.
 */
package com.Belnofen.WoodenLetter.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.activitys.TextReadActivity;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.dialog.InputDialog;
import com.Belnofen.WoodenLetter.dialog.HorizontalProgressDialog;
import com.Belnofen.WoodenLetter.program.Base64Activity;
import com.Belnofen.WoodenLetter.program.BigFileActivity;
import com.Belnofen.WoodenLetter.program.CurrencyConvertActivity;
import com.Belnofen.WoodenLetter.program.DecimalActivity;
import com.Belnofen.WoodenLetter.program.GifActivity;
import com.Belnofen.WoodenLetter.program.IPQueryActivity;
import com.Belnofen.WoodenLetter.program.ImageBase64Activity;
import com.Belnofen.WoodenLetter.program.ImageCompressActivity;
import com.Belnofen.WoodenLetter.program.NoiseActivity;
import com.Belnofen.WoodenLetter.program.QrCodeActivity;
import com.Belnofen.WoodenLetter.program.RandomNumberActivity;
import com.Belnofen.WoodenLetter.program.Rc4Activity;
import com.Belnofen.WoodenLetter.program.TextImageActivity;
import com.Belnofen.WoodenLetter.program.TextPictureActivity;
import com.Belnofen.WoodenLetter.program.appmanager.AppManagerActivity;
import com.Belnofen.WoodenLetter.program.argon.ArgonWallpaperActivity;
import com.Belnofen.WoodenLetter.program.argon.NativeWallpaperActivity;
import com.Belnofen.WoodenLetter.program.colorpicker.ColorPickerActivity;
import com.Belnofen.WoodenLetter.program.common.ExchangeActivity;
import com.Belnofen.WoodenLetter.program.compass.CompassActivity;
import com.Belnofen.WoodenLetter.program.courier.KuaidiLiteActivity;
import com.Belnofen.WoodenLetter.program.hidepic.HidePictureActivity;
import com.Belnofen.WoodenLetter.program.mouse.MorseActivity;
import com.Belnofen.WoodenLetter.program.networkspeed.NetworkSpeedActivity;
import com.Belnofen.WoodenLetter.program.phiz.PhizActivity;
import com.Belnofen.WoodenLetter.program.ruler.RulerActivity;
import com.Belnofen.WoodenLetter.program.searchbyimage.SearchByImageActivity;
import com.Belnofen.WoodenLetter.program.shell.CommandExecutor;
import com.Belnofen.WoodenLetter.program.shortlink.ShortLinkActivity;
import com.Belnofen.WoodenLetter.program.splice.ImageSpliceActivity;
import com.Belnofen.WoodenLetter.program.tran.TranActivity;
import com.Belnofen.WoodenLetter.program.wifi.WifiViewerActivity;
import com.Belnofen.WoodenLetter.tools.FeatureLists;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ArrayUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.UriUtil;
import com.Belnofen.WoodenLetter.view.SnackbarHelper;
import com.litesuits.common.io.FileUtils;
import com.litesuits.common.utils.BitmapUtil;
import com.litesuits.common.utils.ShellUtil;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

/**
 * Holds one host activity and routes menu picks to it; every dialog, thread callback and result
 * listener created here goes through that activity.
 */
public class ToolMenu {

    /**
     * Maps a tool's string resource id to the screen class that openTool starts directly; ids
     * missing from this map fall through to the switch in openTool.
     */
    private HashMap<Integer, Class> activityClasses;
    /**
     * Filled with two ids in the constructor.
     */
    private ArrayList<Integer> pinnedIds;
    // ↓ 设定页面Activity
    public BaseActivity activity;

    /**
     * The lint suppression keeps a HashMap with Integer keys where lint would suggest a
     * SparseArray.
     */
    @SuppressLint("UseSparseArrays")
    public ToolMenu(BaseActivity activity) {
        // Every handler uses this activity for dialogs, threads posting back to the UI, and result
        // listeners, so it must be a live, attached activity.
        this.activity = activity;
        // 添加页面请使用这里
        activityClasses = new HashMap<>();
        activityClasses.put(R.string.翻译, TranActivity.class);
        activityClasses.put(R.string.随机数生成, RandomNumberActivity.class);
        activityClasses.put(R.string.RC4加解密, Rc4Activity.class);
        activityClasses.put(R.string.噪音测量, NoiseActivity.class);
        activityClasses.put(R.string.尺子, RulerActivity.class);
        activityClasses.put(R.string.指南针, CompassActivity.class);
        activityClasses.put(R.string.表情制作, PhizActivity.class);
        activityClasses.put(R.string.快递查询Lite, KuaidiLiteActivity.class);
        activityClasses.put(R.string.以图搜图, SearchByImageActivity.class);
        activityClasses.put(R.string.网速测试, NetworkSpeedActivity.class);
        activityClasses.put(R.string.WIFI密码查看, WifiViewerActivity.class);
        activityClasses.put(R.string.应用管理, AppManagerActivity.class);
        activityClasses.put(R.string.文字转图, TextImageActivity.class);
        activityClasses.put(R.string.大文件清理, BigFileActivity.class);
        activityClasses.put(R.string.二维码工具, QrCodeActivity.class);
        activityClasses.put(R.string.摩斯电码, MorseActivity.class);
        activityClasses.put(R.string.图片文字化, TextPictureActivity.class);
        activityClasses.put(R.string.全球IP查询, IPQueryActivity.class);
        activityClasses.put(R.string.短链生成与还原, ShortLinkActivity.class);
        activityClasses.put(R.string.GIF合成分解, GifActivity.class);
        activityClasses.put(R.string.图片转文本编码, ImageBase64Activity.class);
        activityClasses.put(R.string.隐藏图, HidePictureActivity.class);
        activityClasses.put(R.string.图片拼接, ImageSpliceActivity.class);
        activityClasses.put(R.string.原生氢壁纸, NativeWallpaperActivity.class);
        activityClasses.put(R.string.氢壁纸, ArgonWallpaperActivity.class);
        activityClasses.put(R.string.Base64编码转换, Base64Activity.class);
        activityClasses.put(R.string.取色器, ColorPickerActivity.class);
        activityClasses.put(R.string.进制转换, DecimalActivity.class);
        activityClasses.put(R.string.汇率转换, CurrencyConvertActivity.class);
        activityClasses.put(R.string.图片压缩, ImageCompressActivity.class);
        // Pinned entries are also keys of activityClasses, so openTool opens them as screens.
        pinnedIds = new ArrayList<>();
        pinnedIds.add(R.string.摩斯电码);
        pinnedIds.add(R.string.RC4加解密);
    }

    /**
     * Runs on a worker thread started by saveCurrentWallpaper, because encoding and writing the
     * bitmap blocks.
     */
    private void saveWallpaper(Drawable drawable, final String fPath, final SnackbarHelper sh) {
        BitmapUtil.saveBitmap(BitmapUtil.drawableToBitmap(drawable), fPath);
        // The file is handed to FileHelper.scanMediaFile right after it is written, so the scan
        // sees the finished file.
        FileHelper.scanMediaFile(fPath);
        // The success message goes out before the pause so it stays on screen for about three
        // seconds.
        activity.runOnUiThread(() -> showSavedToast(sh, fPath));
        try {
            // Sleeping here blocks only the worker thread, not the UI; an interrupt cuts the wait
            // short but the snackbar is still dismissed below.
            Thread.sleep(3000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        activity.runOnUiThread(sh::dismiss);
    }

    /**
     * Looks up the map first, so a screen registered in the constructor wins over any case of the
     * same id in the switch below.
     */
    public void openTool(Integer id) {
        if (activityClasses.containsKey(id)) {
            Class cls = activityClasses.get(id);
            activity.openActivity(cls);
            return;
        }
        switch (id) {
            // MD5 and the location lookup share ExchangeActivity; the "mode" extra (0 here, 1
            // below) is what tells that screen which function to show.
            case R.string.MD5加密:
                activity.startActivity(new Intent()
                        .setClass(activity, ExchangeActivity.class)
                        .putExtra("mode", 0));
                break;
            // These three cases differ only in the platform number passed to CoverDownloader
            // before its input dialog opens.
            case R.string.YouTube封面获取:
                CoverDownloader.create(activity).setPlatform(0).showInputDialog();
                break;
            case R.string.BiliBili封面获取:
                CoverDownloader.create(activity).setPlatform(2).showInputDialog();
                break;
            case R.string.Instagram照片下载:
                CoverDownloader.create(activity).setPlatform(1).showInputDialog();
                break;
            case R.string.获取当前壁纸:
                saveCurrentWallpaper();
                break;
            case R.string.归属地查询:
                activity.startActivity(new Intent().setClass(activity, ExchangeActivity.class).putExtra("mode", 1));
                break;
            case R.string.视频提取音频:
                extractAudioFromVideo();
                break;
            // Each cleaning mode gets a fresh JunkCleaner bound to the current activity.
            case R.string.安装包清理:
                new JunkCleaner(activity).promptApkClean();
                break;
            case R.string.空文件夹清理:
                new JunkCleaner(activity).promptEmptyDirClean();
                break;
            case R.string.空文件清理:
                new JunkCleaner(activity).promptEmptyFileClean();
                break;
            case R.string.系统动画速度调控:
                showAnimatorScaleDialog();
                break;
            case R.string.图片转链接:
                new ImageUploader(activity).promptUpload();
                break;
            case R.string.电量校准:
                showBatteryCalibrationDialog();
                break;
            case R.string.电量伪装:
                showBatteryDisguiseDialog();
                break;
            case R.string.高级重启:
                showRebootMenu();
                break;
            case R.string.网页源码获取:
                showSourceCodeDialog();
                break;
            case R.string.DPI修改:
                showDpiDialog();
                break;
            case R.string.云音乐广告禁用:
                showCloudMusicAdDialog();
                break;
            case R.string.查看设备详细信息:
                showDeviceInfo();
                break;
            case R.string.云音乐启动图替换:
                pickSplashImage();
                break;
            case R.string.知乎视频扩展:
                AppUtil.openUrl(activity, "http://tools.example/zhihu_video_help.html");
                break;
            default:
                // Fallback for ids with neither a screen nor a handler; the OK action has an empty
                // handler, and clicking a Snackbar action dismisses the bar.
                Snackbar.make(activity.getRootView(), R.string.developing, Snackbar.LENGTH_INDEFINITE)
                        .setAction(android.R.string.ok, ToolMenu::ignoreClick)
                        .show();
                break;
        }
    }

    /**
     * The name is turned into an id through FeatureLists over the full tool list, and that id goes
     * through openTool, so an unmatched name ends in the default snackbar.
     */
    public void openToolByName(String name) {
        final int id = FeatureLists.findIdByName(activity, FeatureLists.getAllTools(), name);
        openTool(id);
    }

    public void showAnimatorScaleDialog() {
        // A one-element array so the seek bar listener can store the chosen scale and the dialog's
        // confirm button can read it later.
        final String[] scale = new String[1];
        // The custom layout is only inflated once show() runs, which is why the views are looked
        // up after this call.
        AlertDialog d = new AlertDialog.Builder(activity)
                .setTitle(R.string.系统动画速度调控)
                .setView(R.layout.dialog_seekbar)
                .setPositiveButton(R.string.modify, (dialog, which) -> confirmAnimatorScaleChange(scale, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();

        DiscreteSeekBar seekBar = d.findViewById(R.id.seek_bar);
        TextView tvMin = d.findViewById(R.id.minNumTvw);
        TextView tvMax = d.findViewById(R.id.maxNumTvw);
        TextView tvCurrent = d.findViewById(R.id.currentNumTvw);

        tvMin.setText("0");
        tvMax.setText("0.9");
        seekBar.setMin(0);
        // Range 0..99 maps to scales 0.00..0.99 in onProgressChanged, so progress 45 becomes
        // "0.45".
        seekBar.setMax(99);
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                // Dividing by 100f keeps the fraction: 45 / 100f = 0.45, whereas integer division
                // would give 0.
                scale[0] = String.valueOf(value / 100f);
                tvCurrent.setText(scale[0]);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });

        // The current scale is read on a worker thread because the root shell call blocks.
        new Thread(() -> loadAnimatorScale(d, tvCurrent, seekBar)).start();

    }

    /**
     * Reads the current animator_duration_scale with root and moves the seek bar to match; without
     * root it closes the dialog and restarts the app.
     */
    private void loadAnimatorScale(AlertDialog d, TextView tvCurrent, DiscreteSeekBar seekBar) {
        if (!ShellUtil.hasRootPermission()) {
            activity.runOnUiThread(() -> dismissAndRestart(d));
            return;
        }

        final CommandExecutor.ShellResult result = CommandExecutor.exec("settings get global animator_duration_scale", true);
        String value = result.output;
        // A null output leaves the dialog at its default position without any message.
        if (value == null) {
            return;
        }
        // The settings command prints the literal text "null" when the value was never set, so
        // that case is skipped along with empty output.
        if (!value.isEmpty() && !value.equals("null")) {
            // 进度条最大为99，缩放1显示为0.99
            if (value.equals("1")) {
                value = "0.99";
            }
            final float scale = Float.valueOf(value);
            // Converts the scale to a progress value, for example "0.5" gives 50 and the mapped
            // "0.99" gives 99, both inside the bar's 0..99 range.
            int intScale = (int) (scale * 100);
            // View updates are posted to the UI thread since this method runs on the worker
            // thread.
            activity.runOnUiThread(() -> updateAnimatorScaleView(tvCurrent, intScale, seekBar));
        }
    }

    public void showBatteryCalibrationDialog() {
        // Only the positive button starts work; the reset itself runs on a worker thread through
        // resetBatteryStatsAsync.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.prompt)
                .setMessage(R.string.battery_calibration_message)
                .setPositiveButton(R.string.calibration, this::resetBatteryStatsAsync)
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Builds a timestamped PNG path in the "wallpaper" picture folder, shows a progress snackbar,
     * and hands saving to a worker thread.
     */
    public void saveCurrentWallpaper() {
        final WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity);
        // The drawable is fetched on the UI thread before the thread starts, so the worker only
        // encodes and writes it.
        final Drawable wallpaperDrawable = wallpaperManager.getDrawable();
        final String fPath = FileHelper.getPictureDir("wallpaper") + "/" + AppUtil.getTimestamp() + "_wallpaper.png";
        final SnackbarHelper sh = new SnackbarHelper(activity)
                .setMessage(R.string.getting)
                .show();
        new Thread(() -> saveWallpaper(wallpaperDrawable, fPath, sh)).start();
    }

    /**
     * Lets the user pick a video, then copies its audio track into a new file under the MxAudio
     * folder without re-encoding.
     */
    public void extractAudioFromVideo() {
        // Request code 1 links this picker launch to the listener registered below.
        int selectionVideo = 1;
        Intent intentVideo = new Intent(Intent.ACTION_GET_CONTENT);
        intentVideo.setAction(Intent.ACTION_GET_CONTENT);
        intentVideo.setType("video/*");
        intentVideo.addCategory(Intent.CATEGORY_OPENABLE);
        activity.startActivityForResult(intentVideo, selectionVideo);
        // The listener is registered right after the launch; the result arrives later on the UI
        // thread through BaseActivity.
        activity.addResultListener(selectionVideo, new BaseActivity.ActivityResultListener() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                // Cancelled picks and results without a URI do nothing.
                if (resultCode == Activity.RESULT_OK && data.getData() != null) {
                    final SnackbarHelper sh = new SnackbarHelper(activity)
                            .setMessage(R.string.audio_muxering)
                            .show();
                    new Thread(() -> extractAudio(data, sh)).start();
                }
            }

            // Runs on the worker thread; every UI change goes through runOnUiThread.
            private void extractAudio(Intent data, SnackbarHelper sh) {
                // MediaExtractor.setDataSource is given a file path, so the picked URI is turned
                // into one through UriUtil first.
                String srcPath = UriUtil.getPath(activity, data.getData());
                MediaExtractor extractor = new MediaExtractor();
                MediaMuxer muxer = null;
                try {
                    int outputAudioTrack;
                    File audioDir = FileHelper.getOrCreateDir("MxAudio");
                    String audioName = new File(srcPath).getName();
                    audioName = FileHelper.replaceExtension(audioName, ".mp3");
                    final String audioPath = audioDir.getAbsolutePath() + "/" + audioName;
                    // The muxer writes an MPEG-4 container to the path built from the source file
                    // name with its extension replaced by ".mp3".
                    muxer = new MediaMuxer(audioPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                    extractor.setDataSource(srcPath);
                    int trackCount = extractor.getTrackCount();
                    outputAudioTrack = -1;
                    // The loop does not stop at the first match, so with several audio tracks the
                    // last one is copied.
                    for (int i = 0; i < trackCount; i++) {
                        MediaFormat format = extractor.getTrackFormat(i);
                        if (format.getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
                            outputAudioTrack = i;
                        }
                    }
                    // A video without an audio track has nothing to extract.
                    if (outputAudioTrack == -1) {
                        activity.runOnUiThread(() -> activity.showSnackbarRes(R.string.no_audio_track));
                        return;
                    }
                    // Each sample is read into this 512000-byte heap buffer and cleared after it
                    // is written.
                    ByteBuffer inputBuffer = ByteBuffer.allocate(512000);
                    MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                    extractor.selectTrack(outputAudioTrack);
                    // The output track reuses the source track's format, so samples are copied as
                    // they are, with no decoding.
                    int audioTrack = muxer.addTrack(extractor.getTrackFormat(outputAudioTrack));
                    // addTrack must come before start(), since a MediaMuxer accepts no new tracks
                    // once started.
                    muxer.start();

                    // 用前两帧的时间差作为每帧的时间增量
                    extractor.readSampleData(inputBuffer, 0);
                    // Reads the time of the first sample and, after advance(), of the second;
                    // their difference becomes the step added for every written sample.
                    long presentationTimeUs = extractor.getSampleTime();
                    extractor.advance();
                    long secondPTS = extractor.getSampleTime();
                    // Worked example: samples at 0 and 23220 µs give an interval of 23220, so
                    // written samples are stamped 23220, 46440, 69660 and so on.
                    long interval = Math.abs(secondPTS - presentationTimeUs);
                    // The track is unselected and selected again between measuring the interval
                    // and the copy loop.
                    extractor.unselectTrack(outputAudioTrack);
                    extractor.selectTrack(outputAudioTrack);
                    while (true) {
                        int chunkSize = extractor.readSampleData(inputBuffer, 0);
                        // readSampleData returns a negative count once the track has no more
                        // samples, which ends the loop.
                        if (chunkSize < 0) {
                            break;
                        } else {
                            bufferInfo.size = chunkSize;
                            bufferInfo.offset = 0;
                            bufferInfo.flags = extractor.getSampleFlags();
                            // bufferInfo starts at 0 and grows by one interval per sample, so
                            // output times come from the fixed step rather than from
                            // getSampleTime.
                            bufferInfo.presentationTimeUs += interval;
                            muxer.writeSampleData(audioTrack, inputBuffer, bufferInfo);
                            // clear() resets position and limit so the next read starts at the
                            // beginning of the buffer.
                            inputBuffer.clear();
                            extractor.advance();
                        }
                    }
                    // stop() completes the output file before the success message is shown.
                    muxer.stop();

                    activity.runOnUiThread(() -> showMuxedMessage(sh));

                } catch (IOException e) {
                    // Any IOException from opening, reading or writing is shown as its text in a
                    // snackbar.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            activity.showSnackbar(e.toString());
                        }
                    });
                    e.printStackTrace();
                } finally {
                    // Released on every path: done, no audio track, or a failed read or write.
                    if (muxer != null)
                        muxer.release();
                    extractor.release();
                }
            }

            // Swaps the progress snackbar's text for the done message, fades out its progress
            // indicator and schedules its dismissal.
            private void showMuxedMessage(SnackbarHelper sh) {
                sh.setMessage(R.string.audio_muxered)
                        .fadeOutProgress()
                        .dismissDelayed();

            }

        });
    }

    /**
     * Moves the root command off the UI thread; the dialog arguments are not used.
     */
    private void resetBatteryStatsAsync(DialogInterface dialog, int which) {
        new Thread(this::resetBatteryStats).start();
    }

    /**
     * The URL entered in the single-line input is passed to fetchSourceCode when OK is pressed.
     */
    private void showSourceCodeDialog() {
        new InputDialog(activity)
                .setTitleByRes(R.string.网页源码获取)
                .setHintRes(R.string.hint_input_url)
                .setSingleLine(true)
                .setPositiveButton(android.R.string.ok, this::fetchSourceCode)
                .show();
    }


    public void showDpiDialog() {
        // One-element array holding the preset picked in the list, read later by the Modify
        // button.
        final String[] value = {""};
        // Preset densities offered in the list; the custom button accepts any number instead.
        final String[] dpis = {"280", "320", "360", "400", "440", "480", "520"};
        final DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        new AlertDialog.Builder(activity)
                .setTitle(R.string.DPI修改)
                .setSingleChoiceItems(dpis, ArrayUtil.indexOf(dpis, String.valueOf(metrics.densityDpi)),
                        (dialog, which) -> selectDpiOption(value, dpis, dialog, which))
                .setPositiveButton(R.string.modify, (dialog, which) -> applyDpiSelection(value, dialog, which))
                .setNeutralButton(R.string.customize, (dialog, which) -> showCustomDpiDialog(metrics, dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Stores the tapped preset by index, so "which" must stay within the dpis array.
     */
    private static void selectDpiOption(String[] value, String[] dpis, DialogInterface dialog, int which) {
        value[0] = dpis[which];
    }

    /**
     * Runs "wm density" on a worker thread with the stored preset.
     */
    private static void applyDpiSelection(String[] value, DialogInterface dialog, int which) {
        new Thread(() -> applyDensityFromArray(value)).start();
    }

    /**
     * Opens a number-only input prefilled with the current density; the entered value still goes
     * through a warning dialog before it is applied.
     */
    private void showCustomDpiDialog(DisplayMetrics metrics, DialogInterface dialog, int which) {
        new InputDialog(activity)
                .setTitleByRes(R.string.customize_dpi)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setInputText(String.valueOf(metrics.densityDpi))
                .setPositiveButton(R.string.modify, this::confirmCustomDpi)
                .show();
    }

    private void showRebootMenu() {
        // Commands are picked by list position, so this order must match the entries of
        // R.array.reboot_items one for one.
        final String[] commands = {"reboot", "killall zygote", "reboot -p", "reboot recovery",
                "reboot bootloader", "reboot edl"};
        new AlertDialog.Builder(activity)
                .setItems(R.array.reboot_items, (dialog, which) -> runRebootCommand(commands, dialog, which))
                .show();
    }

    private void showCloudMusicAdDialog() {
        // Confirming deletes the cached images in the music app's ad image folder through
        // clearSplashCacheAsync.
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.prompt)
                .setMessage("程序将删除网易云音乐的广告文件，如果您具有Root权限，程序还会做出一些措施使网易云音乐" +
                        "永远无法再加载新的广告，确定禁用云音乐的\"开屏\"广告吗？")
                .setPositiveButton(android.R.string.ok, this::clearSplashCacheAsync)
                .show();
        // The message view exists only after show(), so it is looked up and styled afterwards.
        TextView tvMsg = dialog.findViewById(android.R.id.message);
        tvMsg.setLineSpacing(1.2f, 1.2f);
        // setLetterSpacing exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            tvMsg.setLetterSpacing(0.14f);
    }

    /**
     * Lets the user pick one image and copies it over every file in the music app's ad image
     * folder, keeping each file's name.
     */
    private void pickSplashImage() {
        // Request code 6 ties the Matisse picker to the listener registered below.
        int requestCode = 6;
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .countable(true)
                .captureStrategy(new CaptureStrategy(true, "com.song.woodbox.fileprovider"))
                .maxSelectable(1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new GlideEngine())
                .forResult(requestCode);
        activity.addResultListener(requestCode, new BaseActivity.ActivityResultListener() {
            // Created after execute() below, yet ready before any progress or finish callback,
            // because those are posted to the UI thread, which is still busy in onActivityResult.
            HorizontalProgressDialog progressDialog;

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    new AsyncTask() {
                        @Override
                        protected Object doInBackground(Object[] objects) {
                            return replaceImages((String[]) objects);
                        }

                        @Override
                        protected void onPostExecute(Object o) {
                            onReplaceFinished((Boolean) o);
                        }

                        @Override
                        protected void onProgressUpdate(Object[] values) {
                            onReplaceProgress((Integer[]) values);
                        }

                        // Runs on the AsyncTask's background thread; src[0] is the single picked
                        // image path.
                        protected Boolean replaceImages(String... src) {
                            boolean success = false;
                            boolean hasRoot = CommandExecutor.hasRoot();
                            // With root, /data is remounted read-write and the folder opened to
                            // 0777 so its files can be replaced, then set back to 0555 afterwards.
                            if (hasRoot) {
                                CommandExecutor.exec("mount -o rw,remount -t auto /data", true);
                                CommandExecutor.exec("chmod 0777 " + getStoragePath() + "/netease/cloudmusic/Ad/Image", true);
                            }
                            File srcFile = new File(src[0]);
                            String imageDir = FileHelper.externalDir + "/netease/cloudmusic/Ad/Image";
                            int n = 0;
                            // Every existing file is replaced by a copy of the chosen image under
                            // the same name. listFiles() returns null if the folder is missing,
                            // and then nothing is replaced.
                            File[] images = new File(imageDir).listFiles();
                            for (File file : images == null ? new File[0] : images) {
                                try {
                                    //noinspection ResultOfMethodCallIgnored
                                    file.delete();
                                    FileUtils.copyFile(srcFile, file);
                                    // n counts only successful copies and is published after each
                                    // one, feeding the dialog's progress.
                                    n++;
                                    // Becomes true on the first successful copy, so a partial run
                                    // still counts as success; a missing or empty folder returns
                                    // false.
                                    success = true;
                                    publishProgress(new Integer[]{n});
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            if (hasRoot) {
                                CommandExecutor.exec("mount -o rw,remount -t auto /data", true);
                                CommandExecutor.exec("chmod 0555 " + getStoragePath() + "/netease/cloudmusic/Ad/Image", true);
                            }
                            return success;
                        }

                        // Runs on the UI thread after the copy loop, reporting the outcome and
                        // closing the progress dialog.
                        protected void onReplaceFinished(Boolean success) {
                            activity.showToastRes(success ? R.string.replace_completed : R.string.error);
                            progressDialog.dismiss();
                        }

                        protected void onReplaceProgress(Integer[] values) {
                            progressDialog.setProgress(values[0]);
                        }
                    }.execute(new String[]{Matisse.obtainPathResult(data).get(0)});

                    progressDialog = new HorizontalProgressDialog(activity);
                    progressDialog.setTitle(R.string.replaceing);
                    File imageDir = new File(FileHelper.externalDir + "/netease/cloudmusic/Ad/Image");
                    // The maximum is the number of files in the folder, which matches the count
                    // reported by publishProgress; 0 when the folder is missing.
                    File[] images = imageDir.listFiles();
                    // Example: a folder with 4 files gives a maximum of 4, and the bar reaches 4
                    // only if every copy succeeds.
                    progressDialog.setMax(images == null ? 0 : images.length);
                    // The OK button only closes the dialog; the copy keeps running in the
                    // background.
                    progressDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    });
                    progressDialog.show();
                }
            }
        });
    }

    private void showBatteryDisguiseDialog() {
        // Both buttons get null listeners here and real ones after show(), because listeners set
        // on the buttons themselves leave the dialog open after a click.
        AlertDialog d = new AlertDialog.Builder(activity)
                .setTitle(R.string.电量伪装)
                .setView(R.layout.dialog_seekbar)
                .setPositiveButton(R.string.modify, null)
                .setNeutralButton(R.string.reduction, null).show();
        TextView tvMin = d.findViewById(R.id.minNumTvw);
        TextView tvMax = d.findViewById(R.id.maxNumTvw);
        DiscreteSeekBar seekBar = d.findViewById(R.id.seek_bar);
        TextView currentNumTvw = d.findViewById(R.id.currentNumTvw);
        // Writes the seek bar's value as the battery capacity on a worker thread.
        d.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(view -> applyBatteryCapacityAsync(seekBar, view));
        // Writes -1 to the capacity file, then reads back the value to show.
        d.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(view -> restoreBatteryCapacityAsync(currentNumTvw, seekBar, view));
        Objects.requireNonNull(seekBar).setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean b) {
                // Shows the raw progress, 0 to 100, as the level that will be written.
                currentNumTvw.setText(value + "");
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
            }
        });
        Objects.requireNonNull(tvMin).setText("0");
        Objects.requireNonNull(tvMax).setText("100");
        // Range 0..100 matches percentages written to and read from the capacity file.
        seekBar.setMax(100);
        // The current capacity is read with root on a worker thread; without root the app
        // restarts.
        new Thread(() -> loadBatteryCapacityView(d, currentNumTvw, seekBar)).start();
    }

    private static void runRebootCommand(String[] commands, DialogInterface dialog, int which) {
        // Runs the command at the tapped list position as root, off the UI thread.
        new Thread(() -> CommandExecutor.exec(commands[which], true)).start();
    }

    /**
     * The folder here is the one at FileHelper.externalDir plus the same suffix, written as the
     * path under /data that the chmod calls use.
     */
    private String getStoragePath() {
        // This is the raw data path used for the remount and chmod calls on the folder also
        // reached through FileHelper.externalDir.
        return "/data/media/0";
    }

    /**
     * Used when root is missing while the animation dialog loads; closes the dialog first, then
     * restarts.
     */
    private void dismissAndRestart(AlertDialog dialog) {
        dialog.dismiss();
        AppUtil.restart(activity);
    }

    /**
     * Same as dismissAndRestart but restarts before dismissing; used by the battery disguise
     * dialog.
     */
    private void restartAndDismiss(AlertDialog dialog) {
        AppUtil.restart(activity);
        dialog.dismiss();
    }

    private static void ignoreClick(View v) {
    }

    /**
     * Shows the progress number, for example 50, and moves the bar to it.
     */
    private static void updateAnimatorScaleView(TextView tvCurrent, int value, DiscreteSeekBar seekBar) {
        tvCurrent.setText(String.valueOf(value));
        seekBar.setProgress(value);
    }

    /**
     * Runs on a worker thread; reads the capacity file as root and posts it to the dialog.
     */
    private void loadBatteryCapacityView(AlertDialog d, TextView panelNum, DiscreteSeekBar seekBar) {
        if (!ShellUtil.hasRootPermission()) {
            activity.runOnUiThread(() -> restartAndDismiss(d));
            return;
        }

        final String value = CommandExecutor.exec("cat /sys/class/power_supply/battery/capacity", true).output;
        activity.runOnUiThread(() -> setBatteryLevelView(panelNum, value, seekBar));
    }

    /**
     * The output is parsed with Integer.valueOf, so it must be plain digits.
     */
    private static void setBatteryLevelView(TextView panelNum, String s, DiscreteSeekBar seekBar) {
        panelNum.setText(s);
        seekBar.setProgress(Integer.valueOf(s));
    }

    private void restoreBatteryCapacityAsync(TextView currentNumTvw, DiscreteSeekBar seekBar, View v) {
        new Thread(() -> restoreBatteryCapacity(currentNumTvw, seekBar)).start();
    }

    /**
     * After writing -1, the value read back is whatever the capacity file now reports, and the
     * dialog shows that.
     */
    private void restoreBatteryCapacity(TextView currentNumTvw, DiscreteSeekBar seekBar) {
        CommandExecutor.exec("echo -1 > /sys/class/power_supply/battery/capacity", true);
        final String value = CommandExecutor.exec("cat /sys/class/power_supply/battery/capacity", true).output;
        activity.runOnUiThread(() -> setBatteryLevelView(currentNumTvw, value, seekBar));
    }

    private static void applyBatteryCapacityAsync(DiscreteSeekBar seekBar, View sender) {
        new Thread(() -> applyBatteryCapacity(seekBar)).start();
    }

    /**
     * The value is read from the bar on the worker thread, then written as the battery capacity
     * with root.
     */
    private static void applyBatteryCapacity(DiscreteSeekBar seekBar) {
        CommandExecutor.exec("echo " + seekBar.getProgress() + " > /sys/class/power_supply/battery/capacity", true);
    }

    /**
     * Builds one "KEY:value" line per Build field and shows them as a list with a button that
     * copies them all.
     */
    public void showDeviceInfo() {
        String TIME = "TIME:" + Build.TIME;
        String HOST = "HOST:" + Build.HOST;
        String CODENAME = "CODENAME:" + Build.VERSION.CODENAME;
        String RELEASE = "RELEASE:" + Build.VERSION.RELEASE;
        String ID = "ID:" + Build.ID;
        String BRAND = "BRAND:" + android.os.Build.BRAND;
        String MANUFACTURER = "MANUFACTURER:" + Build.MANUFACTURER;
        String CPU_ABI = "CPU_ABI:" + Build.CPU_ABI;
        String DEVICE = "DEVICE:" + Build.DEVICE;
        String USER = "USER:" + Build.USER;
        String SDK_INT = "SDK_INT:" + Build.VERSION.SDK_INT;
        String BOARD = "BOARD:" + Build.BOARD;
        String MODEL = "MODEL:" + Build.MODEL;
        String TYPE = "TYPE:" + Build.TYPE;
        String RADIO = "RADIO:" + Build.RADIO;
        String TAGS = "TAGS:" + Build.TAGS;
        String FINGERPRINT = "FINGERPRINT:" + Build.FINGERPRINT;
        // This array sets both the display order and the order of the copied text.
        final String[] device_info = {BRAND, MODEL, BOARD, DEVICE, FINGERPRINT, TIME, TAGS, USER, ID, RELEASE, SDK_INT, MANUFACTURER, HOST, TYPE, CODENAME, CPU_ABI, RADIO};
        new AlertDialog.Builder(activity)
                .setItems(device_info, null)
                .setPositiveButton(R.string.copy_all, (dialog, which) -> copyToClipboard(device_info, dialog, which))
                .show();
    }

    /**
     * Joins the lines with ArrayUtil.join, places them on the clipboard and shows a short
     * confirmation.
     */
    private void copyToClipboard(String[] device_info, DialogInterface dialog, int which) {
        AppUtil.copyToClipboard(ArrayUtil.join(device_info));
        Toast.makeText(activity, R.string.copy_completed, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies the preset stored by selectDpiOption through "wm density" as root.
     */
    private static void applyDensityFromArray(String[] value) {
        ShellUtil.execCommand("wm density " + value[0], true);
    }

    /**
     * Shows a warning first; the density is applied only if its positive action is chosen.
     */
    private void confirmCustomDpi(String s) {
        ActionDialog actionDialog = new ActionDialog(activity);
        actionDialog.setTitle(R.string.prompt);
        actionDialog.setMessageRes(R.string.dpi_customize_warning);
        actionDialog.setPositiveListener(() -> applyDensityAsync(s));
        actionDialog.show();
    }

    private static void applyDensityAsync(String density) {
        new Thread(() -> applyDensity(density)).start();
    }

    /**
     * Same root command as applyDensityFromArray, but with the custom value typed in.
     */
    private static void applyDensity(String density) {
        ShellUtil.execCommand("wm density " + density, true);
    }

    private void fetchSourceCode(String value) {
        // The progress dialog opens in onPreExecute on the UI thread and is closed in showSource
        // after the background fetch.
        AsyncTask task = new AsyncTask() {
            @Override
            protected void onPreExecute() {
                activity.showProgressDialog(R.string.get_source_codeing);
                super.onPreExecute();
            }

            @Override
            protected Object doInBackground(Object[] objects) {
                return fetchSource((String[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                showSource((String) o);
            }

            protected String fetchSource(String... strings) {
                String s = strings[0];
                // The entered text is normalized by AppUtil.formatUrl before it is used as the
                // request URL.
                s = AppUtil.formatUrl(s);
                OkHttpClient okHttpClient = new OkHttpClient();
                Request.Builder builder = new Request.Builder();
                Request request = builder.url(s).build();
                try {
                    // A blocking OkHttp call, allowed here because doInBackground runs off the UI
                    // thread.
                    return okHttpClient.newCall(request).execute().body().string();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // An IOException yields null, which showSource turns into an error toast.
                return null;
            }

            protected void showSource(String s) {
                activity.dismissProgressDialog();
                if (s != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, TextReadActivity.class);
                    intent.putExtra("title", activity.getString(R.string.web_source_code));
                    // The page text is trimmed and handed to TextReadActivity together with a
                    // title.
                    intent.putExtra("content", s.trim());
                    activity.startActivity(intent);
                } else {
                    activity.showToastRes(R.string.get_error);
                }
                super.onPostExecute(s);
            }
        };
        task.execute(new String[]{value});
    }

    /**
     * Adds a second confirmation before the scale chosen in the seek bar dialog is written.
     */
    private void confirmAnimatorScaleChange(final String[] value, DialogInterface dialog, int which) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.prompt)
                .setMessage(R.string.determine_the_modification)
                .setPositiveButton(android.R.string.ok, (dialog2, which2) -> applyAnimatorScalesAsync(value, dialog2, which2))
                .setNegativeButton(android.R.string.cancel, null).show();
    }

    /**
     * Shows a progress dialog, then writes the settings on a worker thread; onAnimatorScaleResult
     * closes that dialog.
     */
    private void applyAnimatorScalesAsync(final String[] value, DialogInterface dialog, int which) {
        activity.showProgressDialog(R.string.modifying);
        new Thread(() -> applyAnimatorScales(value)).start();
    }

    private void applyAnimatorScales(String[] value) {

        // Writes the same value to all three global animation scales in one call.
        CommandExecutor.exec(new String[]{
                "settings put global window_animation_scale " + value[0],
                "settings put global animator_duration_scale " + value[0],
                "settings put global transition_animation_scale " + value[0],

        }, true);
        // Reads one of the scales back to verify the write.
        final CommandExecutor.ShellResult result = CommandExecutor.exec("settings get global animator_duration_scale", true);
        activity.runOnUiThread(() -> onAnimatorScaleResult(result, value));
    }

    private void onAnimatorScaleResult(CommandExecutor.ShellResult result, String[] value) {
        activity.runOnUiThread(activity::dismissProgressDialog);
        final String resultStr = result.output;
        // Success is reported only when the read-back text equals the written one exactly, for
        // example "0.45" and "0.45"; any other result just closes the progress dialog.
        if (resultStr == null || resultStr.isEmpty() || !resultStr.equals(value[0])) {
            return;
        }
        activity.runOnUiThread(() -> showModifySuccess());
    }

    private void showModifySuccess() {
        activity.showSnackbarRes(R.string.modify_success);
    }

    /**
     * Shows progress and moves the file and root work off the UI thread.
     */
    private void clearSplashCacheAsync(DialogInterface dialog, int which) {
        activity.showProgressDialog(R.string.disabling);
        new Thread(this::clearSplashCache).start();
    }


    /**
     * Empties the ad image folder by deleting and recreating it, then with root sets it to 0555 so
     * it stays read-only.
     */
    private void clearSplashCache() {
        try {
            FileUtils.deleteDirectory(new File(FileHelper.externalDir + "/netease/cloudmusic/Ad/Image"));
            // Recreated straight away so the folder exists for the chmod below and for later image
            // replacement.
            new File(FileHelper.externalDir + "/netease/cloudmusic/Ad/Image").mkdirs();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Without root only the deletion happens; the completion message is shown in both cases.
        boolean hasRoot = CommandExecutor.hasRoot();
        if (hasRoot) {
            CommandExecutor.exec("mount -o rw,remount -t auto /data", true);
            CommandExecutor.exec("chmod 0555 " + getStoragePath() + "/netease/cloudmusic/Ad/Image", true);
        }
        activity.runOnUiThread(this::showDisableComplete);
    }

    private void showDisableComplete() {
        activity.hideProgressAndShowMessage(R.string.disable_complete);
    }

    private void showSavedToast(SnackbarHelper sh, String fPath) {
        // The external storage root and its slash are removed, so the message shows the path
        // relative to that root.
        sh.setMessage(activity.getString(R.string.saved_to) + fPath.replace(Environment.getExternalStorageDirectory().toString() + "/", ""))
                .fadeOutProgress();
    }

    private void resetBatteryStats() {
        // With root, batterystats.bin is deleted and a dialog offers a reboot; without root the
        // app restarts.
        if (CommandExecutor.hasRoot()) {
            String command = "rm -f /data/system/batterystats.bin";
            CommandExecutor.exec(command, true);
            activity.runOnUiThread(this::showCalibrationDoneDialog);
        } else {
            activity.runOnUiThread(this::restartApp);
        }
    }

    private void restartApp() {
        AppUtil.restart(activity);
    }

    /**
     * Asks whether to reboot right away after calibration.
     */
    private void showCalibrationDoneDialog() {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.prompt)
                .setMessage(R.string.calibration_complete_whether_reboot)
                .setPositiveButton(R.string.reboot, (di, x) -> rebootDevice(di, x))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Runs "reboot" as root on the thread that called it.
     */
    private static void rebootDevice(DialogInterface di, int i) {
        CommandExecutor.exec("reboot", true);
    }


}
