package com.Belnofen.WoodenLetter.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.WoodApplication;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;

/**
 * App-wide helpers: the application context, clipboard, pickers, file names and view captures.
 */
public class AppUtil {
    /**
     * Request code under which pickImages registers its listener.
     */
    private static final int PICK_IMAGES_REQUEST = 100;

    public static Context getContext() {
        return WoodApplication.getAppContext();
    }

    public static Context getAppContext() {
        return WoodApplication.getAppContext();
    }

    public static Context getApp() {
        return WoodApplication.getAppContext();
    }

    public static String getAppName() {
        return getContext().getString(R.string.app_name);
    }

    /**
     * Milliseconds since the epoch, the unique part of the file names the tools save.
     */
    public static long getTimestamp() {
        return System.currentTimeMillis();
    }

    public static ColorStateList toColorStateList(int color) {
        return ColorStateList.valueOf(color);
    }

    /**
     * Width and height of the image file, read without decoding its pixels.
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return new int[]{options.outWidth, options.outHeight};
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", text));
    }

    /**
     * An empty clipboard gives "", never null.
     */
    public static String getClipboardText() {
        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        if (clip == null || clip.getItemCount() == 0)
            return "";
        return clip.getItemAt(0).coerceToText(getContext()).toString();
    }

    /**
     * Prefixes "http://" when the text has no http or https scheme, so that it can be requested.
     */
    public static String formatUrl(String url) {
        url = url.trim();
        if (!url.matches("(?i)^https?://.*"))
            url = "http://" + url;
        return url;
    }

    /**
     * Opens the URL in the app that handles it, such as the browser or the store.
     */
    public static void openUrl(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Starts the main screen in a fresh task, closing every screen of the current one.
     */
    public static void restart(Activity activity) {
        activity.startActivity(LetterActivity.createIntent()
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
    }

    /**
     * Draws the laid-out view into a bitmap of its size.
     */
    public static Bitmap viewToBitmap(View view, Bitmap.Config config) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), config);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static Bitmap viewToBitmap(View view) {
        return viewToBitmap(view, Bitmap.Config.ARGB_8888);
    }

    /**
     * Opens Matisse for at most maxCount images. The result comes back under requestCode and is
     * read with Matisse.obtainPathResult.
     */
    private static void openMatisse(Activity activity, int requestCode, int maxCount) {
        Matisse.from(activity)
                .choose(MimeType.ofImage())
                .countable(true)
                .maxSelectable(maxCount)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                .thumbnailScale(0.85f)
                .theme(R.style.Matisse_Dracula)
                .imageEngine(new GlideEngine())
                .forResult(requestCode);
    }

    /**
     * One image; the result goes to the activity's onActivityResult.
     */
    public static void pickImage(Activity activity, int requestCode) {
        openMatisse(activity, requestCode, 1);
    }

    /**
     * One image; the result goes to the listener.
     */
    public static void pickImage(BaseActivity activity, int requestCode, BaseActivity.ActivityResultListener listener) {
        activity.addResultListener(requestCode, listener);
        pickImage(activity, requestCode);
    }

    /**
     * Any number of images, for the GIF frames; the result comes back under requestCode.
     */
    public static void chooseImage(Activity activity, int requestCode) {
        openMatisse(activity, requestCode, Integer.MAX_VALUE);
    }

    /**
     * At most maxCount images; the result goes to the listener.
     */
    public static void pickImages(BaseActivity activity, int maxCount, BaseActivity.ActivityResultListener listener) {
        activity.addResultListener(PICK_IMAGES_REQUEST, listener);
        openMatisse(activity, PICK_IMAGES_REQUEST, maxCount);
    }
}
