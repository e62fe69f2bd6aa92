/*
 * Trims every full row and column of pure opaque black from each edge of a bitmap. Four scans each
 * walk inward from one edge and stop at the first line that holds any other colour. The kept
 * rectangle is then copied pixel by pixel into a new ARGB_8888 bitmap.
 */
package com.Belnofen.WoodenLetter.program.splice;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapCropper {
    /**
     * Example: a 100x80 image with 10 black rows on top, 5 at the bottom, 3 black columns on the
     * left and none on the right gives width 100-3-0 = 97 and height 80-10-5 = 65.
     */
    public static Bitmap cropBorder(Bitmap src) {
        int topBorder = 0;
        for (int y = 0; y < src.getHeight(); y++) {
            boolean found = false;
            for (int x = 0; x < src.getWidth(); x++) {
                // The match is exact, so a near-black pixel such as 0xFF010101, or a transparent
                // one, counts as content and stops the trim.
                if (src.getPixel(x, y) != Color.BLACK) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            topBorder++;
        }
        int leftBorder = 0;
        for (int x = 0; x < src.getWidth(); x++) {
            boolean found = false;
            for (int y = 0; y < src.getHeight(); y++) {
                if (src.getPixel(x, y) != Color.BLACK) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            leftBorder++;
        }
        int rightBorder = 0;
        for (int x = src.getWidth() - 1; x >= 0; x--) {
            boolean found = false;
            for (int y = 0; y < src.getHeight(); y++) {
                if (src.getPixel(x, y) != Color.BLACK) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            rightBorder++;
        }
        int bottomBorder = 0;
        for (int y = src.getHeight() - 1; y >= 0; y--) {
            boolean found = false;
            for (int x = 0; x < src.getWidth(); x++) {
                if (src.getPixel(x, y) != Color.BLACK) {
                    found = true;
                    break;
                }
            }
            if (found) {
                break;
            }
            bottomBorder++;
        }
        int height = src.getHeight() - topBorder - bottomBorder;
        int width = src.getWidth() - leftBorder - rightBorder;
        // an all-black image has nothing left to keep
        if (height <= 0 || width <= 0) {
            return src;
        }
        // Row-major copy: index runs from 0 to width*height-1, which matches the layout
        // Bitmap.createBitmap expects for the pixel array.
        int[] pixels = new int[height * width];
        int index = 0;
        for (int y = topBorder; y < topBorder + height; y++) {
            for (int x = leftBorder; x < leftBorder + width; x++) {
                pixels[index] = src.getPixel(x, y);
                index++;
            }
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    /**
     * When keepBorder is true, the same source object comes back unchanged and nothing is scanned.
     */
    public static Bitmap cropBorder(Bitmap src, boolean keepBorder) {
        return !keepBorder ? cropBorder(src) : src;
    }
}
