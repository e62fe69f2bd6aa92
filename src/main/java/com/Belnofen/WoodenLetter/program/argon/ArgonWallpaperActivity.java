/*
 * Builds a wallpaper editor in which the user picks and crops a background image, which is then
 * blurred, and a header image, which is cropped to the header's current size and shown with
 * rounded corners. Each pick callback passed to AppUtil.pickImage sends the first chosen path to
 * the Crop library. Crop results come back through onActivityResult and go on to either startBlur
 * or loadHeaderImage. Settings dialogs change shared state: blurRadius feeds BlurTask, the header
 * seek bars resize headerImage and headerGroup and then offer a re-crop from pickedHeaderPath, and
 * the shadow dialog shows or hides three overlay views. The two crop output files sit in the temp
 * path and are deleted in onDestroy.
 */
package com.Belnofen.WoodenLetter.program.argon;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.GenericAdapter;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.Resource;
import com.litesuits.common.utils.RandomUtil;
import com.makeramen.roundedimageview.RoundedImageView;
import com.song.woodbox.R;
import com.soundcloud.android.crop.Crop;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.BlurTransformation;
import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class ArgonWallpaperActivity extends BaseActivity {

    /**
     * Filled in initView from the display height and the screen width; they set the seek bar
     * ranges, the initial header size and the aspect ratio for the background crop.
     */
    private int screenWidth, screenHeight;
    private ImageView topShadow;
    private ImageView bottomShadow;
    private ImageView statusBarShadow;
    private RoundedImageView headerImage;
    private LinearLayout headerGroup;
    /**
     * Static request codes used to route Crop results; bgPickCode has no initializer, so it holds
     * 0, and the others are 1, 2 and 3.
     */
    private static int bgPickCode, headerPickCode = 1, bgCropCode = 2, headerCropCode = 3;
    /**
     * Crop writes the cropped header here, and loadHeaderImage copies it to a fresh file before
     * display.
     */
    private File headerCropFile = new File(FileHelper.getTmpPath("header_img.png"));
    private ActionDialog mainImgDialog;
    /**
     * Last picked header source, kept so a later size change can re-crop it without a new pick.
     */
    private String pickedHeaderPath;
    /**
     * Set only by startBlur, so it stays null until the first background crop has come back.
     */
    private String blurSourcePath;
    /**
     * Blur radius handed to BlurTransformation; the seek bar holds half of it, so the default of
     * 100 shows as progress 50.
     */
    private int blurRadius = 100;
    /**
     * Crop writes the cropped background here, and each blur task reads it back.
     */
    private File bgCropFile = new File(FileHelper.getTmpPath("bg_crop.png"));
    private ImageView bgImage;
    private ViewGroup wallpaperGroup;

    @Override
    protected void initView() {
        screenHeight = ScreenUtil.getDisplayHeight(this);
        screenWidth = ScreenUtil.getScreenWidth(this);
        Window window = getWindow();
        // A translucent status bar lets the wallpaper draw beneath it, which is why initViews
        // pushes the status-bar shadow down by the status bar height.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_argon_wallpaper);
        initViews();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the two crop results are handled here; both pick results reach their handlers
        // through the callbacks given to AppUtil.pickImage.
        if (requestCode == bgCropCode && resultCode == RESULT_OK && data != null) {
            startBlur(bgCropFile.getAbsolutePath());
        } else if (requestCode == headerCropCode && resultCode == RESULT_OK && data != null) {
            loadHeaderImage(headerCropFile.getAbsolutePath());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        bgCropFile.delete();
        headerCropFile.delete();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listeners set up below use headerImage, bgImage and wallpaperGroup, so initViews
        // must already have looked up those views.
        LinearLayout blurItem = findViewById(R.id.argon_blur_item_lly);
        blurItem.setOnClickListener(new View.OnClickListener() {
            // Built on first click and then reused, so the seek bar keeps its position between
            // openings.
            ActionDialog blurDialog = null;

            @Override
            public void onClick(View v) {
                if (blurDialog != null) {
                    blurDialog.show();
                    return;
                }
                DiscreteSeekBar seekBar = new DiscreteSeekBar(activity);
                int color = ColorUtils.getAccentColor(activity);
                seekBar.setThumbColor(color, color);
                seekBar.setScrubberColor(color);
                // Progress 0–140 doubled gives an even radius of 0–280; for example, progress 50
                // gives radius 100.
                seekBar.setMax(140);
                seekBar.setProgress(blurRadius / 2);
                int padding = ScreenUtil.dp2px(activity, 32);
                seekBar.setPadding(padding, 0, padding, padding);
                blurDialog = new ActionDialog(activity);
                blurDialog.setTitleRes(R.string.blur);
                blurDialog.addCustomView(seekBar);
                blurDialog.show();

                seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                    @Override
                    public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

                    }

                    @Override
                    public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                        // Only records the radius while dragging; the blur runs once, on release.
                        blurRadius = 2 * value;
                    }

                    @Override
                    public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                        reblurBackground();
                    }
                });

            }
        });
        findViewById(R.id.argon_shadow_item_lly).setOnClickListener(this::showShadowDialog);
        headerImage.setOnClickListener(this::pickHeaderImage);
        bgImage.setOnClickListener(this::pickBackgroundImage);
        ImageView moreButton = findViewById(R.id.more_ivw);
        moreButton.setOnClickListener(new View.OnClickListener() {
            private PopupMenu popupMenu;

            @Override
            public void onClick(View view) {
                if (popupMenu != null) {
                    popupMenu.show();
                    return;
                }
                // Built once, bound to wallpaperGroup, and reused on later clicks.
                popupMenu = new WallpaperMenuBuilder().buildMenu(activity, moreButton, wallpaperGroup);
                popupMenu.show();
            }
        });
        initMainImgSettings();
    }

    private void pickBackgroundImage(View v) {
        AppUtil.pickImage(activity, bgPickCode, (request, result, data) -> onBgPickResult(request, result, data));
    }

    private void pickHeaderImage(View v) {
        AppUtil.pickImage(activity, headerPickCode, (request, result, data) -> onHeaderPickResult(request, result, data));
    }

    /*显示阴影对话框*/
    private void showShadowDialog(View v) {
        // A new dialog is made on every click, and each row reads its view's current visibility,
        // so no separate shadow state is kept.
        ActionDialog shadowDialog = new ActionDialog(activity);
        shadowDialog.setTitle(R.string.shadow);
        ArrayList<String> shadows = new ArrayList<>();
        shadows.add(activity.getString(R.string.top_shadow));
        shadows.add(activity.getString(R.string.bottom_shadow));
        shadows.add(activity.getString(R.string.statusbar_shadow));

        shadowDialog.setAdapter(new GenericAdapter<String>(activity, shadows, android.R.layout.simple_list_item_multiple_choice) {
            public void bindItem(final GenericHolder holder, final int position) {
                CheckedTextView ctv = holder.findView(android.R.id.text1);
                final ImageView targetView;
                // Row order matches the strings added above: 0 is the top shadow, 1 the bottom and
                // 2 the status bar.
                if (position == 0) {
                    targetView = topShadow;
                } else if (position == 1) {
                    targetView = bottomShadow;
                } else if (position == 2) {
                    targetView = statusBarShadow;
                } else {
                    targetView = null;
                }
                // A row starts checked only when its shadow view is currently VISIBLE.
                ctv.setChecked(targetView.getVisibility() == View.VISIBLE);
                ctv.setText(items.get(position));
                ctv.setBackgroundResource(R.drawable.ic_ripple_accent);
                ctv.setOnClickListener(new View.OnClickListener() {
                    private ImageView target;

                    // Binds this row's view into the listener and returns the listener, so it can
                    // be built and passed inline.
                    View.OnClickListener withTarget(ImageView view) {
                        target = view;
                        return this;
                    }

                    @Override
                    public void onClick(View v) {
                        CheckedTextView ctv = (CheckedTextView) v;
                        // Flips the checkmark first and then sets visibility from it: checked
                        // gives VISIBLE, unchecked gives GONE.
                        ctv.setChecked(!ctv.isChecked());

                        target.setVisibility(ctv.isChecked() ? View.VISIBLE : View.GONE);
                    }
                }.withTarget(targetView));
            }
        });

        shadowDialog.show();

    }

    /*处理背景选择结果*/
    private void onBgPickResult(int request, int result, Intent data) {
        if (result == RESULT_OK && data != null) {
            // Only the first selected path is used.
            List<String> paths = Matisse.obtainPathResult(data);
            cropBackground(paths.get(0));
        }
    }

    private void showMainImgDialog(View view) {
        mainImgDialog.show();
    }

    /*
     * @desc 初始化头部主图设置
     */
    private void initMainImgSettings() {
        findViewById(R.id.argon_main_img_item_lly).setOnClickListener(this::showMainImgDialog);
        // Built once; its seek bars keep their values every time the dialog is reopened.
        mainImgDialog = new ActionDialog(activity);
        mainImgDialog.setTitle(R.string.main_img_settings);
        mainImgDialog.setCustomView(R.layout.dialog_argon_wallpaper_main_img_set);

        CheckedTextView showImgMainBtn = mainImgDialog.findViewById(R.id.show_img_main_checked_tvw);
        showImgMainBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleHeaderGroup(showImgMainBtn, v);
            }
        });

        DiscreteSeekBar heightSeekBar = mainImgDialog.findViewById(R.id.height_seek_bar);
        // Height is limited to 20%–50% of the display height and starts at 30%; on a 2000 px
        // display that is 400–1000, starting at 600.
        heightSeekBar.setMin((int) (screenHeight * 0.2));
        heightSeekBar.setMax((int) (screenHeight * 0.5));
        heightSeekBar.setProgress((int) (screenHeight * 0.3));
        heightSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                setHeaderHeight(i);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                // The earlier crop used the old aspect ratio, so after a resize the user is asked
                // whether to re-crop.
                showNeedCropPrompt();
            }
        });

        DiscreteSeekBar widthSeekBar = mainImgDialog.findViewById(R.id.width_seek_bar);
        // Width is limited to 50%–100% of the screen width and is applied to headerGroup rather
        // than to the image itself.
        widthSeekBar.setMax(screenWidth);
        widthSeekBar.setMin((int) (screenWidth * 0.5));
        widthSeekBar.setProgress((int) (screenWidth * 0.7));
        widthSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                setHeaderWidth(i);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                showNeedCropPrompt();
            }
        });

        DiscreteSeekBar posSeekBar = mainImgDialog.findViewById(R.id.pos_seek_bar);
        posSeekBar.setMax(screenHeight);
        posSeekBar.setMin(0);
        // Deferred with post so the progress is read from headerGroup's top padding after setup
        // instead of right away.
        headerGroup.post(new Runnable() {
            @Override
            public void run() {
                syncPosProgress(posSeekBar);
            }
        });

        posSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                // Position is headerGroup's top padding in pixels, from 0 to the display height.
                headerGroup.setPadding(0, i, 0, 0);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }
        });

        DiscreteSeekBar roundAngleSeekBar = mainImgDialog.findViewById(R.id.round_angle_seek_bar);
        roundAngleSeekBar.setMin(0);
        // Corner radius in dp from 0 to 16, starting at 4, the same value loadHeaderImage falls
        // back to.
        roundAngleSeekBar.setMax(16);
        roundAngleSeekBar.setProgress(4);
        roundAngleSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                headerImage.setCornerRadius(ScreenUtil.dp2px(activity, i));
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });

    }

    /**
     * Switches only between VISIBLE and GONE and keeps the checkmark in step with the group.
     */
    private void toggleHeaderGroup(CheckedTextView showImgMainBtn, View v) {
        if (headerGroup.getVisibility() == View.VISIBLE) {
            showImgMainBtn.setChecked(false);
            headerGroup.setVisibility(View.GONE);
        } else if (headerGroup.getVisibility() == View.GONE) {
            showImgMainBtn.setChecked(true);
            headerGroup.setVisibility(View.VISIBLE);
        }
    }

    private void syncPosProgress(DiscreteSeekBar posSeekBar) {
        posSeekBar.setProgress(headerGroup.getPaddingTop());
    }

    /*处理头像选取结果*/
    private void onHeaderPickResult(int request, int result, Intent data) {
        if (result == RESULT_OK && data != null) {
            List<String> paths = Matisse.obtainPathResult(data);
            // Stored so retryCropHeader can crop it again after a resize.
            pickedHeaderPath = paths.get(0);
            cropHeader(pickedHeaderPath);
        }
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = headerImage.getLayoutParams();
        params.height = height;
        headerImage.setLayoutParams(params);
    }

    private void setHeaderWidth(int width) {
        ViewGroup.LayoutParams params = headerGroup.getLayoutParams();
        params.width = width;
        headerGroup.setLayoutParams(params);
    }

    private void cropHeader(String path) {
        // Aspect ratio comes from headerImage's current pixel size, so a crop made after resizing
        // fits the new header; both files go through the app's FileProvider authority.
        Crop.of(FileProvider.getUriForFile(activity, "com.song.woodbox.fileprovider", new File(path)),
                FileProvider.getUriForFile(activity, "com.song.woodbox.fileprovider", headerCropFile)).withAspect(headerImage.getWidth(), headerImage.getHeight()).start(activity, headerCropCode);
    }

    /**
     * @desc 显示需要截取图片的提示
     */
    private void showNeedCropPrompt() {
        // A new prompt opens after every seek bar release, and its positive action re-crops the
        // last picked header, if there is one.
        final ActionDialog needModifyHeaderDialog = new ActionDialog(activity);
        needModifyHeaderDialog.setTitle(R.string.prompt);
        needModifyHeaderDialog.setMessageRes(R.string.need_crop_header_img);
        needModifyHeaderDialog.setPositiveListener(() -> retryCropHeader());
        needModifyHeaderDialog.show();
    }

    /*模糊背景*/
    private void startBlur(String path) {
        // The task starts on this path, and blurSourcePath is then set on the main thread so
        // reblurBackground knows a background exists.
        new BlurTask().execute(path);
        blurSourcePath = path;
    }

    /*初始化控件*/
    private void initViews() {
        wallpaperGroup = findViewById(R.id.wallpaper);
        headerImage = findViewById(R.id.header_ivw);
        headerImage.setImageDrawable(new ColorDrawable(Color.WHITE));
        statusBarShadow = findViewById(R.id.status_bar_shadow);

        bottomShadow = findViewById(R.id.header_bottom_shadow_ivw);
        topShadow = findViewById(R.id.header_top_shadow_ivw);
        headerGroup = findViewById(R.id.header_img_group);
        bgImage = findViewById(R.id.bg_ivw);

        // Places the status-bar shadow just below the status bar and makes it 16 dp wider than the
        // screen.
        ConstraintLayout.LayoutParams statusBarLp = (ConstraintLayout.LayoutParams) statusBarShadow.getLayoutParams();
        statusBarLp.topMargin = ScreenUtil.getStatusBarHeight(activity);
        statusBarLp.width = ScreenUtil.getScreenWidth(activity) + ScreenUtil.dp2px(activity, 16);
        statusBarShadow.setLayoutParams(statusBarLp);

        // Initial header size is 30% of the display height and 80% of the screen width.
        setHeaderHeight((int) (screenHeight * 0.3));
        setHeaderWidth((int) (screenWidth * 0.8));

        // Posted so statusBarShadow has been measured before updateHeaderPadding reads its height.
        statusBarShadow.post(new Runnable() {
            @Override
            public void run() {
                updateHeaderPadding();
            }
        });
    }

    private void loadHeaderImage(String path) {
        // The crop output always has the same path, so Glide's memory cache is cleared and the
        // image is loaded from a copy named "tmp_" plus a timestamp and a random number from 10 to
        // 99999.
        Glide.get(activity).clearMemory();
        String head_img_path = FileHelper.getTmpPath("tmp_" + AppUtil.getTimestamp() + RandomUtil.getRandom(10, 99999) + ".png");
        FileHelper.copyFile(path, head_img_path);
        Glide.with(activity).load(head_img_path).into(headerImage);
        // A header with square corners gets a 4 dp radius by default.
        if (headerImage.getCornerRadius() == 0) {
            headerImage.setCornerRadius(ScreenUtil.dp2px(activity, 4));
        }
    }

    private void updateHeaderPadding() {
        // Padding is status bar height + shadow height + 24 dp; for example, 60 px + 40 px + 72 px
        // (at density 3) gives 172 px.
        int headerPadding = ScreenUtil.getStatusBarHeight(activity) + statusBarShadow.getHeight() + ScreenUtil.dp2px(activity, 24);
        headerGroup.setPadding(0, headerPadding, 0, 0);
    }

    private void retryCropHeader() {
        // Nothing to crop until a header image has been picked
        if (pickedHeaderPath != null) {
            cropHeader(pickedHeaderPath);
        }
    }

    /**
     * Decodes the cropped background file and blurs it off the main thread, then shows the result
     * in bgImage on the main thread.
     */
    private class BlurTask extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... strings) {
            Bitmap bitmap = FileHelper.readBitmap(new File(strings[0]));
            // A radius of 0 skips the transformation, so the decoded bitmap is shown as is.
            if (blurRadius == 0) {
                return bitmap;
            }
            // The anonymous holder returns the decoded bitmap from get(), and that is what the
            // transformation below receives.
            Resource rs = new Resource() {
                public Bitmap getBitmap() {
                    return bitmap;
                }

                @Override
                public int getSize() {
                    return 0;
                }

                @Override
                public void recycle() {

                }

                @Override
                public Object get() {
                    return getBitmap();
                }

            };

            BlurTransformation blurTransformation = new BlurTransformation(activity, blurRadius);
            // The blur output is sized to bgImage's current width and height, read from the worker
            // thread.
            return (Bitmap) blurTransformation.transform(rs, bgImage.getWidth(), bgImage.getHeight()).get();
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            showBlurred(bitmap);
        }

        protected void showBlurred(Bitmap bitmap) {
            Drawable drawable = bgImage.getDrawable();
            if (drawable != null) {
                Bitmap old = ((BitmapDrawable) drawable).getBitmap();
            }
            // Clears the view and requests garbage collection before setting the new bitmap.
            bgImage.setImageBitmap(null);
            System.gc();
            bgImage.setImageBitmap(bitmap);
        }
    }

    private void cropBackground(String path) {
        Crop.of(FileProvider.getUriForFile(activity, "com.song.woodbox.fileprovider", new File(path)),
                FileProvider.getUriForFile(activity, "com.song.woodbox.fileprovider", bgCropFile)).withAspect(screenWidth, screenHeight).start(activity, bgCropCode);
    }

    private void reblurBackground() {
        // Blurs the current crop file again with the updated radius; it only does this after a
        // first background crop.
        if (blurSourcePath != null) {
            startBlur(bgCropFile.getAbsolutePath());
        }
    }
}
