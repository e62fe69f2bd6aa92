// Stand-in for LiteCommon's (litesuits android-common) io.FileUtils, which no registry serves:
// the members the app calls, handed on to commons-io.
package com.litesuits.common.io;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;

public class FileUtils {

    public static void copyFile(File srcFile, File destFile) throws IOException {
        org.apache.commons.io.FileUtils.copyFile(srcFile, destFile);
    }

    public static String readFileToString(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToString(file, Charset.defaultCharset());
    }

    public static byte[] readFileToByteArray(File file) throws IOException {
        return org.apache.commons.io.FileUtils.readFileToByteArray(file);
    }

    public static void moveFile(File srcFile, File destFile) throws IOException {
        org.apache.commons.io.FileUtils.moveFile(srcFile, destFile);
    }

    public static void deleteDirectory(File directory) throws IOException {
        org.apache.commons.io.FileUtils.deleteDirectory(directory);
    }

    public static void write(File file, CharSequence data) throws IOException {
        org.apache.commons.io.FileUtils.write(file, data, Charset.defaultCharset());
    }
}
