/*
 * Resolves and creates the app's storage folders and does small file chores around them. Two roots
 * are used: public folders under externalDir/WoodenLetter, built by getAppPath and created by
 * getOrCreateDir (downloads, pictures), and private folders inside the app's external files
 * directory, made by getAppSubDir (data, tmp). The read and write helpers wrap library file calls
 * and report failure by printing the stack trace and returning null or nothing, rather than
 * throwing. getUriForFile and scanMediaFile hand files to other apps and to the media index.
 */
package com.Belnofen.WoodenLetter.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import com.litesuits.common.io.FileUtils;
import com.litesuits.common.io.IOUtils;
import com.litesuits.common.utils.BitmapUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.MessageDigest;

public class FileHelper {

    /**
     * Root of shared external storage, read once when the class loads; getAppPath and
     * removeExternalPrefix both build on it.
     */
    public final static String externalDir = Environment.getExternalStorageDirectory().toString();

    public static Uri getUriForFile(Context context, File file) {
        Uri outputUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            outputUri = FileProvider.getUriForFile(context
                    , "com.song.woodbox.fileprovider", file);
        } else {
            outputUri = Uri.fromFile(file);
        }
        return outputUri;
    }

    public static File getDownloadDir() {
        return getOrCreateDir("Download");
    }

    /**
     * Makes <external files dir>/dirName when it is missing; unlike getOrCreateDir, this lives in
     * the app's own folder and not under WoodenLetter.
     */
    public static File getAppSubDir(Context context, String dirName) {
        File dir = context.getExternalFilesDir(null);
        String dirPath = dir + "/" + dirName;
        File childFile = new File(dirPath);
        if (!childFile.isDirectory()) {
            childFile.mkdirs();
        }
        return childFile;
    }

    /**
     * Creates the destination's parent folders before copying; returns the destination File, or
     * null if the copy throws.
     */
    public static File copyFile(String fromPath, String toPath) {
        File from = new File(fromPath);
        File to = new File(toPath);
        File dir = to.getParentFile();
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try {
            FileUtils.copyFile(from, to);
        } catch (IOException e) {
            e.printStackTrace();
            to = null;
        }
        return to;
    }

    /**
     * Whole file as one string, or null on any IOException, so callers must check for null.
     */
    public static String readText(File file) {
        String result;
        try {
            result = FileUtils.readFileToString(file);
        } catch (IOException e) {
            result = null;
        }
        return result;
    }

    /**
     * Builds the path only, without touching disk: "picture/x" gives externalDir +
     * "/WoodenLetter/picture/x".
     */
    public static String getAppPath(String dir) {
        return externalDir + "/WoodenLetter/" + dir;
    }

    /**
     * Errors are only printed, so the caller can't tell whether the write happened.
     */
    public static void writeText(File path, String content) {
        try {
            FileUtils.write(path, content);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeBytes(byte[] content, String to) {
        File file = new File(to);
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;

        try {
            // Any existing file is deleted and recreated before content is written; every
            // exception is printed, not thrown.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();//创建新文件
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(content);
            bos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static File getDataDir() {
        return getAppSubDir(AppUtil.getContext(), "data");
    }

    /**
     * Streams the file through MD5 in 1 KB chunks; returns null when the path is not a regular
     * file or when reading fails.
     */
    public static String md5(File file) {
        if (!file.isFile()) {
            return null;
        }
        MessageDigest digest;
        FileInputStream in;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // Signum 1 keeps the value positive; %032x keeps the leading zeros of the 32 hex digits.
        BigInteger bigInt = new BigInteger(1, digest.digest());
        return String.format("%032x", bigInt);
    }

    /**
     * Strips every occurrence of externalDir: externalDir + "/WoodenLetter/a.png" becomes
     * "/WoodenLetter/a.png", and other paths come back unchanged.
     */
    public static String removeExternalPrefix(String path) {
        return path.replace(externalDir, "");
    }

    /**
     * Cuts from the last dot, so ext must include its own dot: "a.b.png" with ".jpg" gives
     * "a.b.jpg". A path with no dot throws.
     */
    public static String replaceExtension(String path, String ext) {
        String oldExt = path.substring(path.lastIndexOf("."), path.length());
        return path.replace(oldExt, ext);
    }

    /**
     * Path only: the tmp folder is created, the file itself is not.
     */
    public static String getTmpPath(String tmpName) {
        return getAppSubDir(AppUtil.getContext(), "tmp") + "/" + tmpName;
    }

    public static void refreshMediaStore(File file) {
        scanMediaFile(file.getAbsolutePath());
    }

    /**
     * Reads the file into one array sized by available() on the freshly opened stream, then
     * decodes it; returns null on IOException.
     */
    public static Bitmap readBitmap(File file) {
        FileInputStream fis = null;
        Bitmap bitmap;
        try {
            fis = new FileInputStream(file);
            byte[] buffer = new byte[fis.available()];
            IOUtils.read(fis, buffer);//把数据读取到字节数组中
            // 把字节数组转换成bitmap对象
            bitmap = BitmapUtil.byteToBitmap(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            bitmap = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }


    /**
     * Drops everything from the last dot: "a.tar.gz" gives "a.tar", a name with no dot comes back
     * as is, and null stays null.
     */
    public static String stripExtension(String str) {
        if (str == null) return null;

        int pos = str.lastIndexOf('.');
        if (pos > -1 && pos < str.length())
            str = str.substring(0, pos);

        return str;
    }

    public static File getOrCreateDir(String dir) {
        File path = new File(getAppPath(dir));
        if (!path.exists()) {
            path.mkdirs();
        }
        return path;
    }

    public static File getPictureDir(String folder) {
        return getOrCreateDir("picture/" + folder);
    }

    public static String readTextFromPath(String path) {
        return readText(new File(path));
    }

    /**
     * Asks the media scanner to index the path so that galleries see it; no MIME type or
     * completion callback is passed.
     */
    public static void scanMediaFile(final String path) {
        MediaScannerConnection.scanFile(AppUtil.getContext(), new String[]{path}, null, null);
    }
}
