/*
 * Extracts every entry of a zip file into a target folder. unzip walks the entries in order:
 * checkInsideDir rejects any entry whose resolved path leaves the target, directory entries are
 * created, and file entries get their parent folders from resolveEntryFile before they are copied
 * in 1 KB chunks. A rejected entry or an I/O error throws and stops extraction, and entries
 * already written stay in place.
 */
package com.Belnofen.WoodenLetter.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Returns true or throws; it never returns false.
     */
    public static boolean unzip(String localZip, String outDirPath) throws IOException {

        File outFile = new File(outDirPath);
        if (!outFile.isDirectory()) {
            outFile.mkdirs();
        }
        ZipFile zipFile = new ZipFile(localZip);
        try {
            Enumeration<? extends ZipEntry> e = zipFile.entries();
            ZipEntry zipEntry = null;
            byte[] buf = new byte[1024];
            int len;
            while (e.hasMoreElements()) {
                zipEntry = e.nextElement();
                // Checked before anything is created for the entry.
                checkInsideDir(outDirPath, zipEntry.getName());
                if (zipEntry.isDirectory()) {
                    String dirPath = outDirPath + zipEntry.getName();
                    dirPath.trim();
                    File dir = new File(dirPath);
                    dir.mkdir();
                    continue;
                }
                outFile = resolveEntryFile(outDirPath, zipEntry.getName());

                OutputStream out = new FileOutputStream(outFile);
                BufferedOutputStream bos = new BufferedOutputStream(out);
                InputStream in = zipFile.getInputStream(zipEntry);
                BufferedInputStream bis = new BufferedInputStream(in);
                try {
                    while ((len = bis.read(buf, 0, 1024)) != -1) {
                        bos.write(buf, 0, len);
                    }
                } finally {
                    bis.close();
                    bos.close();
                }
            }
        } finally {
            zipFile.close();
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." and links are resolved: with target /x/out, "a/../../b"
     * resolves to /x/b and throws. Appending the separator stops a sibling such as /x/out2 from
     * passing the prefix test.
     */
    private static void checkInsideDir(String outDirPath, String entryName) throws IOException {
        String basePath = new File(outDirPath).getCanonicalPath();
        String targetPath = new File(outDirPath, entryName.replace("\\", "/")).getCanonicalPath();
        if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
    }

    /**
     * Creates the folders named by all but the last segment and returns the file inside them:
     * "a/b/c.txt" makes out/a/b and returns out/a/b/c.txt, while a single-segment name maps
     * directly under outDirPath.
     */
    public static File resolveEntryFile(String outDirPath, String entryName) {
        entryName = entryName.replace("\\", "/");
        String[] paths = entryName.split("/");
        File file = new File(outDirPath);
        if (paths.length > 1) {
            for (int i = 0; i < paths.length - 1; i++) {
                String dirName = paths[i];
                file = new File(file, dirName);
            }
            if (!file.exists()) {
                file.mkdirs();
            }
            String name = paths[paths.length - 1];
            return new File(file, name);
        } else {
            return new File(file, entryName);
        }
    }

}
