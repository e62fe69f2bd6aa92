/*
 * Turns an arbitrary share payload into an ACTION_SEND intent and hands it to an IntentCallback.
 * of() stores the payload, setListener stores the receiver, and share() builds the intent on a new
 * thread and calls the listener from that same thread. The listener must therefore be set first,
 * and it must move any UI work to the main thread itself.
 */
package com.Belnofen.WoodenLetter.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.MimeTypeMap;

import com.litesuits.common.utils.BitmapUtil;

import java.io.File;

/**
 * 内容分享链式调用类
 */
public class ShareBuilder {

    private Object data;
    private IntentCallback listener;

    private ShareBuilder(Object object) {
        this.data = object;
    }

    public static ShareBuilder of(Object object) {
        return new ShareBuilder(object);
    }

    private void startShare() {
        Intent intent = buildIntent();
        listener.handle(intent);
    }

    /**
     * The MIME type comes from the text after the last dot: "photo.png" gives "png", then
     * "image/png". A name with no dot uses the whole name, and an unknown extension leaves the
     * type null. Both grant flags let the receiving app open the stream URI.
     */
    public Intent createIntentForFile(File file) {
        String fileName = file.getName();
        String ext = fileName.substring(fileName.lastIndexOf(".") + 1);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        String type = mime.getMimeTypeFromExtension(ext);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType(type);
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileHelper.getUriForFile(AppUtil.getContext(), file));
        shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        shareIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return shareIntent;
    }

    public Intent createIntentForPath(String path) {
        return createIntentForFile(new File(path));
    }

    public ShareBuilder setListener(IntentCallback listener) {
        this.listener = listener;
        return this;
    }

    public void share() {
        new Thread(this::startShare).start();
    }

    /**
     * String or StringBuffer payloads are shared as a file when they name an existing path,
     * otherwise as plain text. A Bitmap is first saved as a timestamped PNG in the tmp folder. A
     * File goes straight to createIntentForFile, and any other type yields null.
     */
    Intent buildIntent() {
        Intent intent = null;
        if (data instanceof String || data instanceof StringBuffer) {
            File file = new File(String.valueOf(data));
            if (file.exists()) {
                return createIntentForPath(String.valueOf(data));
            } else {
                intent = new Intent()
                        .setAction(Intent.ACTION_SEND)
                        .putExtra(Intent.EXTRA_TEXT, String.valueOf(data))
                        .setType("text/plain");
            }
        } else if (data instanceof File) {
            intent = createIntentForFile((File) data);
        } else if (data instanceof Bitmap) {
            String imgName = "tmp_img" + AppUtil.getTimestamp() + ".png";
            String imgPath = FileHelper.getTmpPath(imgName);
            BitmapUtil.saveBitmap((Bitmap) data, imgPath);
            return createIntentForPath(imgPath);
        }
        return intent;
    }
}
