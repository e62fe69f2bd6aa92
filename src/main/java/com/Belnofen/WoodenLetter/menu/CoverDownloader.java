/*
 * Fetches a cover or photo image for text the user types, shows it in a bottom sheet, and offers
 * to save or share it. A caller gets an instance from create and must call setPlatform before
 * showInputDialog, because platform picks the dialog texts, the link handling and the save folder.
 * The dialog's button passes the typed text to onLinkEntered. For platform 0 it extracts a video
 * id and downloads the image through fetchCover; other platforms ask a web service for the image
 * bytes. Both paths end in showCover on the UI thread, sharing videoId, lowResolution, savePath
 * and platform along the way.
 */
package com.Belnofen.WoodenLetter.menu;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.InputType;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.SimpleListAdapter;
import com.Belnofen.WoodenLetter.dialog.AppBottomSheetDialog;
import com.Belnofen.WoodenLetter.dialog.InputDialog;
import com.Belnofen.WoodenLetter.feature.PairListBuilder;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ShareDialog;
import com.litesuits.common.utils.BitmapUtil;
import com.song.woodbox.R;

import java.io.File;
import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CoverDownloader {
    /**
     * The two formats differ only in the image size requested; fetchCover inserts videoId with
     * String.format and switches to the hq format once lowResolution is set.
     */
    private final String sdCoverUrlFormat = "https://i.ytimg.com/vi_webp/%s/sddefault.webp";
    private final String hqCoverUrlFormat = "https://i.ytimg.com/vi_webp/%s/hqdefault.webp";

    private BaseActivity activity;
    private String videoId;
    /**
     * Starts false and is set by showCover after the first undersized image, so a second small
     * image is displayed instead of refetched; nothing here sets it back.
     */
    private boolean lowResolution;
    /**
     * Folder for saved images, set by setPlatform; it keeps its previous value, null at first,
     * when the platform code is outside 0 to 2.
     */
    private String savePath;
    /**
     * Codes 0, 1 and 2 choose the link parsing, endpoint, dialog texts and save folder; it stays 0
     * if setPlatform is never called.
     */
    private int platform;

    private CoverDownloader(BaseActivity activity) {
        this.activity = activity;
    }

    public static CoverDownloader create(BaseActivity activity) {
        return new CoverDownloader(activity);
    }

    /**
     * Runs from the sheet's dismiss listener to free the displayed bitmap's pixels; the isRecycled
     * check keeps a repeated dismissal from recycling twice.
     */
    private static void recycleOnDismiss(Bitmap bm, DialogInterface dialog) {
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
        }
    }

    private void onLinkEntered(String input) {
        if (platform == 0) {
            // The greedy group takes everything after "be/" up to the end of the line, so text
            // ending in "be/abc123" yields the id "abc123"; text with no match does nothing, not
            // even a progress dialog.
            Matcher matcher = Pattern.compile("be/(.+)").matcher(input);
            while (matcher.find()) {
                videoId = matcher.group(1);
                fetchCover();
                activity.showProgressDialog(R.string.getting);
            }
        } else {
            activity.showProgressDialog(R.string.getting);
            // A new client per request, with 60-second read and write limits instead of the 8
            // seconds fetchCover uses.
            OkHttpClient client = new OkHttpClient.Builder()
                    .readTimeout(60L, TimeUnit.SECONDS)
                    .writeTimeout(60L, TimeUnit.SECONDS)
                    .connectTimeout(10L, TimeUnit.SECONDS)
                    .build();
            // Code 1 picks the first endpoint and every other non-zero code, including 2, the
            // second; the typed text is escaped with Uri.encode before being appended as the query
            // value.
            String api = platform == 1 ? "http://api.example/letter/api/play/instagram_down.php?url="
                    : "http://api.example/letter/api/play/bilibili_cover.php?av=";
            Request request = new Request.Builder().url(api + Uri.encode(input)).build();
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // OkHttp delivers callbacks on a background thread, so both outcomes are
                    // posted to the UI thread before touching dialogs or toasts.
                    activity.runOnUiThread(this::handleFailure);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The whole body is read on the network thread; an empty body becomes the
                    // get_error toast in handleBytes.
                    byte[] bytes = response.body().bytes();
                    activity.runOnUiThread(() -> handleBytes(bytes));
                }

                private void handleBytes(byte[] bytes) {
                    if (bytes == null || bytes.length == 0) {
                        activity.dismissProgressDialog();
                        Toast.makeText(activity, R.string.get_error, Toast.LENGTH_SHORT).show();
                    } else {
                        showCover(bytes);
                    }
                }

                private void handleFailure() {
                    activity.hideProgressAndShowMessage(R.string.connection_failed);
                }
            });
        }
    }

    /**
     * Returns this so calls can be chained after create; an unknown code still replaces platform
     * but leaves savePath as it was.
     */
    public CoverDownloader setPlatform(int platform) {
        this.platform = platform;

        String path = null;
        if (platform == 0) path = "youtube_cover";
        else if (platform == 1) path = "instagram";
        else if (platform == 2) path = "bilibili";
        if (path == null) return this;

        savePath = FileHelper.getPictureDir(path).getAbsolutePath();
        return this;
    }

    public void showInputDialog() {
        int hintRes = 0;
        int titleRes = 0;

        // An unknown platform leaves both resource ids at 0.
        switch (platform) {
            case 0:
                hintRes = R.string.input_youtube_link_hint;
                titleRes = R.string.YouTube封面获取;
                break;

            case 1:
                hintRes = R.string.input_instagram_link_hint;
                titleRes = R.string.Instagram照片下载;
                break;

            case 2:
                hintRes = R.string.input_av;
                titleRes = R.string.BiliBili封面获取;
                break;
            default:
                break;
        }

        InputDialog inputDialog = new InputDialog(activity);
        inputDialog.setTitle(titleRes);
        inputDialog.setHintRes(hintRes);
        // Only platform 2 changes the input type of the field.
        if (platform == 2) {
            inputDialog.setInputType(InputType.TYPE_TEXT_VARIATION_LONG_MESSAGE);
        }
        // The positive button hands the typed text to onLinkEntered, which starts the fetch.
        inputDialog.setPositiveButton(R.string.obtain, this::onLinkEntered);
        inputDialog.show();
    }

    /**
     * Runs on the UI thread with the downloaded bytes; empty or undecodable data hides the
     * progress and shows get_error, and platform 0 may refetch once before any sheet appears.
     */
    void showCover(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            activity.hideProgressAndShowMessage(R.string.get_error);
            return;
        }

        // Decoding happens before the size check, because the retry decision below depends on the
        // decoded width and height; for example 120x90 triggers the retry and 640x480 is shown.
        final Bitmap bitmap = BitmapUtil.byteToBitmap(bytes);
        if (bitmap == null) {
            activity.hideProgressAndShowMessage(R.string.get_error);
            return;
        }

        // A tiny YouTube image means the thumbnail is missing: retry once with the hq one
        if (platform == 0 && !lowResolution && (bitmap.getWidth() <= 120 || bitmap.getHeight() <= 90)) {
            lowResolution = true;
            fetchCover();
            return;
        }

        // The progress dialog is dismissed only once an image is certain to be shown; the retry
        // path leaves it up.
        activity.dismissProgressDialog();

        AppBottomSheetDialog dialog = new AppBottomSheetDialog(activity);
        dialog.setContentView(R.layout.dialog_youtube_result);
        dialog.setRoundedBackground();
        dialog.show();
        // Closing the sheet recycles the bitmap, which is why the save action below works on a
        // copy.
        dialog.setOnDismissListener(dialog1 -> recycleOnDismiss(bitmap, dialog1));

        // requireNonNull turns a missing view in the layout into an immediate NullPointerException
        // here.
        Objects.requireNonNull((ImageView) dialog.findViewById(R.id.cover_img)).setImageBitmap(bitmap);

        RecyclerView recyclerView = dialog.findViewById(R.id.recycler_view);
        Objects.requireNonNull(recyclerView).setLayoutManager(new GridLayoutManager(activity, 2));

        PairListBuilder builder = new PairListBuilder();

        // Two rows, each pairing an icon with a label under the keys "icon" and "text"; the click
        // listener tells them apart by label text.
        builder.setKeys("icon", "text");
        builder.addValues(R.drawable.ic_cloud_download_gay_24dp, R.string.cover_save);
        builder.addValues(R.drawable.ic_share_black_24dp, R.string.cover_share);

        SimpleListAdapter adapter = new SimpleListAdapter(activity, builder.getRows());
        adapter.setTintColor(ColorUtils.getThemeColor(activity));
        recyclerView.setAdapter(adapter);

        adapter.setListener(new SimpleListAdapter.OnSimpleItemClickListener() {
            @Override
            public void onItemClick(View itemView, int position, String text) {
                // Rows are matched by their label string rather than position, so reordering the
                // addValues calls keeps each action on its row.
                if (text.equals(activity.getString(R.string.cover_save))) {
                    // The thread saves its own copy, since closing the sheet recycles the bitmap.
                    Bitmap copy = bitmap.copy(bitmap.getConfig(), false);
                    new Thread(() -> saveBitmapToFile(copy)).start();
                } else if (text.equals(activity.getString(R.string.cover_share))) {
                    // Sharing passes the displayed bitmap itself, not a copy.
                    ShareDialog.of(activity).setBitmap(bitmap).share();
                }
            }

            @Override
            public boolean onItemLongClick(View view, int position, String text) {
                return false;
            }

            // Runs on the save thread; the file name is savePath, a separator, a timestamp and
            // ".jpg", and the result is posted back to the UI thread.
            private void saveBitmapToFile(Bitmap bitmap) {
                String savePath = CoverDownloader.this.savePath +
                        File.separator +
                        AppUtil.getTimestamp() +
                        ".jpg";
                BitmapUtil.saveBitmap(bitmap, savePath);
                activity.runOnUiThread(() -> showSavedPath(savePath));
            }

            private void showSavedPath(String savePath) {
                // The media scan registers the new file; the toast shows the path with its
                // external storage prefix removed.
                FileHelper.scanMediaFile(savePath);
                Toast.makeText(activity, activity.getString(R.string.saved_in, FileHelper.removeExternalPrefix(savePath)), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Downloads the image for videoId with 8-second timeouts, using the sd format unless
     * lowResolution is set. Failure shows connection_failed; bytes go to showCover, which may call
     * this once more with the hq format.
     */
    public void fetchCover() {
        new OkHttpClient.Builder()
                .connectTimeout(8L, TimeUnit.SECONDS)
                .readTimeout(8L, TimeUnit.SECONDS)
                .build()
                .newCall(new Request.Builder()
                        .url(String.format(lowResolution ? hqCoverUrlFormat : sdCoverUrlFormat, videoId))
                        .get()
                        .build()
                )
                .enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        activity.runOnUiThread(this::handleFailure);
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        byte[] bytes = response.body().bytes();
                        // The response is closed once its body has been read into memory.
                        response.close();
                        activity.runOnUiThread(() -> handleBytes(bytes));
                    }

                    private void handleFailure() {
                        activity.hideProgressAndShowMessage(R.string.connection_failed);
                    }

                    private void handleBytes(byte[] bytes) {
                        showCover(bytes);
                    }
                });
    }
}
