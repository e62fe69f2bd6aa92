package com.Belnofen.WoodenLetter.util;

import android.util.Base64;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;

public class ImageUtil {

    /**
     * The file's bytes in Base64 on one line; null when the file cannot be read.
     */
    public static String getImageBase64(String path) {
        try {
            return Base64.encodeToString(FileUtils.readFileToByteArray(new File(path)), Base64.NO_WRAP);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
