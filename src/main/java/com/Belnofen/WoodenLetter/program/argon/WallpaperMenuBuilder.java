/*
 * Builds a popup menu that saves, shares or sets as wallpaper a bitmap captured from the given
 * view group. A click shows a progress snackbar and then runs the chosen job on a new thread. Each
 * job posts its result back through runOnUiThread. There the progress snackbar kept by the
 * listener is dismissed, and a toast, a snackbar or the share dialog follows.
 */
package com.Belnofen.WoodenLetter.program.argon;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ShareDialog;
import com.Belnofen.WoodenLetter.view.SnackbarHelper;
import com.litesuits.common.utils.BitmapUtil;
import com.song.woodbox.R;

import java.io.File;
import java.io.IOException;

public class WallpaperMenuBuilder {

  /**
   * Resolved once per builder instance; saved files are named by joining this folder, a timestamp
   * and the "_argon.png" suffix.
   */
  private File saveDir = FileHelper.getPictureDir("argon");

  public PopupMenu buildMenu(final BaseActivity activity, View menuBtn, final ViewGroup group) {

    PopupMenu popupMenu = new PopupMenu(activity, menuBtn);
    Menu menu = popupMenu.getMenu();
    // Items are added by title resource only, with no ids, so the click listener tells them apart
    // by comparing each title with these same strings.
    menu.add(R.string.save);
    menu.add(R.string.share);
    menu.add(R.string.set_as_wallpaper);

    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      // Kept in a field so the helpers below, which run later on the UI thread, can dismiss the
      // snackbar that the click showed.
      SnackbarHelper progressDialog;

      @Override
      public boolean onMenuItemClick(MenuItem item) {
        String title = (String) item.getTitle();
        progressDialog = new SnackbarHelper(activity).show();
        Thread thread;

        if (title.equals(activity.getString(R.string.set_as_wallpaper))) {
          progressDialog.setMessage(R.string.setting_up);
          thread = new Thread(() -> setWallpaper(activity, group));
        } else if (title.equals(activity.getString(R.string.save))) {
          progressDialog.setMessage(R.string.saving);
          thread = new Thread(() -> saveAndShowPath(group, activity));
        } else if (title.equals(activity.getString(R.string.share))) {
          progressDialog.setMessage(R.string.sharing);
          thread = new Thread(() -> saveAndShare(group, activity));
        } else {
          return false;
        }
        // The view capture, the file write or the wallpaper call runs on this thread; only the
        // result handling is posted back to the UI thread.
        thread.start();
        return false;
      }

      private void saveAndShare(final ViewGroup group, final BaseActivity act) {
        Bitmap bitmap = AppUtil.viewToBitmap(group);
        // Shared images go to a temporary path, unlike saved ones, which go to saveDir and are
        // scanned.
        String filePath = FileHelper.getTmpPath(AppUtil.getTimestamp() + "_argon.png");
        BitmapUtil.saveBitmap(bitmap, filePath);
        // The share dialog opens on the UI thread only after the file has been written.
        act.runOnUiThread(() -> shareFile(act, filePath));
      }

      private void shareFile(BaseActivity act, String filePath) {
        progressDialog.dismiss();
        ShareDialog.of(act).setShareData(filePath).share();
      }

      private void setWallpaper(final BaseActivity act, final ViewGroup group) {
        try {
          WallpaperManager manager = WallpaperManager.getInstance(act);
          manager.setBitmap(AppUtil.viewToBitmap(group));
          act.runOnUiThread(() -> showWallpaperSet(act));

        } catch (IOException e) {
          e.printStackTrace();
          // Only an IOException from setBitmap is caught here; the progress snackbar is dismissed
          // and an error toast is shown instead of the success toast.
          act.runOnUiThread(() -> showWallpaperFailed(act));
        }

      }

      private void showWallpaperFailed(BaseActivity act) {
        progressDialog.dismiss();
        act.showToastRes(R.string.error);
      }

      private void showWallpaperSet(BaseActivity act) {
        progressDialog.dismiss();
        act.showToastRes(R.string.setting_ok);
      }

      private void saveAndShowPath(final ViewGroup group, final BaseActivity act) {
        Bitmap bitmap = AppUtil.viewToBitmap(group);
        // Two saves that get the same timestamp produce the same path, so the second one writes
        // over the first.
        String filePath = saveDir.getAbsolutePath() + "/" + AppUtil.getTimestamp() + "_argon.png";
        BitmapUtil.saveBitmap(bitmap, filePath);
        // Scanning registers the new file with the media store, so gallery-style apps can list it.
        FileHelper.scanMediaFile(filePath);
        act.runOnUiThread(() -> showSavedSnackbar(act, filePath));
      }

      private void showSavedSnackbar(BaseActivity act, String filePath) {
        progressDialog.dismiss();
        // LENGTH_INDEFINITE keeps the path on screen until the OK action or another snackbar
        // removes it; the message passes through FileHelper.removeExternalPrefix before it is
        // shown.
        Snackbar.make(act.getRootView(), FileHelper.removeExternalPrefix(act.getString(R.string.saved_in, filePath)), Snackbar.LENGTH_INDEFINITE)
            .setAction(android.R.string.ok, v -> {
              // the action only dismisses the snackbar
            }).show();
      }
    });

    return popupMenu;
  }
}
