// Stand-in for glide-transformations' BlurTransformation(Context, int radius) for Glide 3
// (jp.wasabeef), which no registry serves in that form (the served 1.0.6 takes a BitmapPool and
// blurs only up to radius 25). Blurs by three box-blur passes on a copy scaled down so that the
// pass radius stays small, then scaled back to the source size; radii up to 280 and beyond work.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapResource;

public class BlurTransformation implements Transformation<Bitmap> {

    /** The largest box radius a pass runs with; bigger radii blur a smaller copy. */
    private static final int MAX_PASS_RADIUS = 10;

    private final BitmapPool bitmapPool;
    private final int radius;

    public BlurTransformation(Context context, int radius) {
        this.bitmapPool = Glide.get(context).getBitmapPool();
        this.radius = radius;
    }

    @Override
    public Resource<Bitmap> transform(Resource<Bitmap> resource, int outWidth, int outHeight) {
        Bitmap source = resource.get();
        int width = source.getWidth();
        int height = source.getHeight();
        int sampling = Math.max(1, (radius + MAX_PASS_RADIUS - 1) / MAX_PASS_RADIUS);
        int smallWidth = Math.max(1, width / sampling);
        int smallHeight = Math.max(1, height / sampling);
        Bitmap small = Bitmap.createScaledBitmap(source, smallWidth, smallHeight, true);
        int[] pixels = new int[smallWidth * smallHeight];
        small.getPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);
        int passRadius = Math.max(1, Math.round(radius / (float) sampling));
        int[] buffer = new int[pixels.length];
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, smallHeight, smallWidth, passRadius, 1, smallWidth);
            boxBlur(buffer, pixels, smallWidth, smallHeight, passRadius, smallWidth, 1);
        }
        Bitmap blurred = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888);
        blurred.setPixels(pixels, 0, smallWidth, 0, 0, smallWidth, smallHeight);

        Bitmap result = bitmapPool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }
        new Canvas(result).drawBitmap(blurred, null, new Rect(0, 0, width, height), new Paint(Paint.FILTER_BITMAP_FLAG));
        return BitmapResource.obtain(result, bitmapPool);
    }

    /**
     * One box-blur pass along lines: each of the lineCount lines has length values, step apart;
     * lines start lineStride apart. Each channel becomes the mean over the radius around it,
     * with the edge values repeated past the ends.
     */
    private static void boxBlur(int[] in, int[] out, int lineCount, int length, int radius, int step, int lineStride) {
        int window = 2 * radius + 1;
        for (int line = 0; line < lineCount; line++) {
            int start = line * lineStride;
            int a = 0, r = 0, g = 0, b = 0;
            for (int i = -radius; i <= radius; i++) {
                int p = in[start + Math.max(0, Math.min(length - 1, i)) * step];
                a += p >>> 24;
                r += (p >> 16) & 0xFF;
                g += (p >> 8) & 0xFF;
                b += p & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                out[start + i * step] = (a / window) << 24 | (r / window) << 16 | (g / window) << 8 | b / window;
                int leaving = in[start + Math.max(0, i - radius) * step];
                int entering = in[start + Math.min(length - 1, i + radius + 1) * step];
                a += (entering >>> 24) - (leaving >>> 24);
                r += ((entering >> 16) & 0xFF) - ((leaving >> 16) & 0xFF);
                g += ((entering >> 8) & 0xFF) - ((leaving >> 8) & 0xFF);
                b += (entering & 0xFF) - (leaving & 0xFF);
            }
        }
    }

    @Override
    public String getId() {
        return "BlurTransformation(radius=" + radius + ")";
    }
}
