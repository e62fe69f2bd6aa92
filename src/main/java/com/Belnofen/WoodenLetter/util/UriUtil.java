package com.Belnofen.WoodenLetter.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

public class UriUtil {

    /**
     * The file path behind a picked file:, content: or document Uri (storage and media
     * documents); null when the provider gives none.
     */
    public static String getPath(Context context, Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        if (DocumentsContract.isDocumentUri(context, uri)) {
            // Document ids are "primary:DCIM/a.jpg" for storage and "image:42" for media.
            String[] id = DocumentsContract.getDocumentId(uri).split(":");
            if ("com.android.externalstorage.documents".equals(uri.getAuthority()))
                return FileHelper.externalDir + "/" + id[1];
            Uri mediaUri = "video".equals(id[0]) ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            return queryPath(context, mediaUri, MediaStore.MediaColumns._ID + "=?", new String[]{id[1]});
        }
        return queryPath(context, uri, null, null);
    }

    private static String queryPath(Context context, Uri uri, String selection, String[] args) {
        String[] projection = {MediaStore.MediaColumns.DATA};
        try (Cursor cursor = context.getContentResolver().query(uri, projection, selection, args, null)) {
            if (cursor == null || !cursor.moveToFirst())
                return null;
            return cursor.getString(0);
        }
    }
}
