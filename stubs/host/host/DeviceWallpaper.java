package host;

import android.app.WallpaperManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/**
 * Stands in for the phone's wallpaper: Robolectric's WallpaperManager shadow keeps the wallpaper
 * that is set, and its getDrawable finds none; this one gives that wallpaper back, as a phone does.
 */
@Implements(WallpaperManager.class)
public class DeviceWallpaper extends ShadowWallpaperManager {
    @Implementation
    public Drawable getDrawable() {
        return new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                getBitmap(WallpaperManager.FLAG_SYSTEM));
    }
}
