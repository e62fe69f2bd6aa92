/*
 * Builds a wallpaper editor in which the user picks an image, crops it to the full screen width at
 * the header's current height, decodes it on a worker thread and shows it as the header. A Palette
 * built from that bitmap then sets the background and light-shadow colour. The user can also
 * adjust the header height, switch between two overlays that exclude each other, and choose a
 * background colour by hand. Crop results come back through onActivityResult, which matches the
 * Crop library's default request code.
 */
package com.Belnofen.WoodenLetter.program.argon;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.flask.colorpicker.ColorPickerView;
import com.song.woodbox.R;
import com.soundcloud.android.crop.Crop;
import com.zhihu.matisse.Matisse;

import java.io.File;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class NativeWallpaperActivity extends BaseActivity {
    ImageView headerImage;
    View lightShadowView;
    ViewGroup parentGroup;
    DiscreteSeekBar heightSeekBar;
    private ViewGroup wallpaperGroup;
    private String pickedPath;
    /**
     * Crop writes its output here, and decodeInBackground reads it back.
     */
    private File cropFile = new File(FileHelper.getTmpPath("crop.png"));
    /**
     * Written on a worker thread in loadBitmap and read on the UI thread in applyPalette, which
     * runs through runOnUiThread.
     */
    private Bitmap headerBitmap;
    private File argonCacheDir = FileHelper.getPictureDir("argon");

    @Override
    protected void initView() {
        Window targetWindow = getWindow();
        // Full-screen mode hides the status bar while the wallpaper is edited.
        targetWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_wallpaper);
        initViews();
    }

    public void initViews() {
        double screenHeight = ScreenUtil.getDisplayHeight(this);
        headerImage = findViewById(R.id.header_ivw);
        parentGroup = findViewById(R.id.parent);
        heightSeekBar = findViewById(R.id.seek_bar);
        lightShadowView = findViewById(R.id.light_shadow_vw);
        wallpaperGroup = findViewById(R.id.wallpaper);
        // Height is limited to 20%–60% of the display height and starts at 35%; on 1920 px that is
        // 384–1152, starting at 672.
        heightSeekBar.setMin((int) (screenHeight * 0.2D));
        heightSeekBar.setMax((int) (screenHeight * 0.6D));
        setHeaderHeight((int) (screenHeight * 0.35D));
    }

    public void setHeaderHeight(int value) {
        ViewGroup.LayoutParams params = headerImage.getLayoutParams();
        params.height = value;
        headerImage.setLayoutParams(params);
    }

    /**
     * Aspect ratio is screen width to current header height; since no request code is given, the
     * result arrives as Crop.REQUEST_CROP.
     */
    public void cropImage(String imagePath) {
        Crop.of(FileProvider.getUriForFile(activity, "com.song.woodbox.fileprovider",
                new File(imagePath)), FileProvider.getUriForFile(activity,
                "com.song.woodbox.fileprovider", cropFile)).withAspect(
                ScreenUtil.getScreenWidth(activity), headerImage.getHeight())
                .start(activity);
    }
    public void setupHeightBar() {
        LinearLayout heightSetter = findViewById(R.id.main_img_height_item_lly);
        final LinearLayout modifyHeightBar = findViewById(R.id.main_img_height_modify_bar);
        ImageView hideHeightBarButton = findViewById(R.id.close_img_height_modify_bar_ivw);
        // The close button only hides the bar, while the settings row toggles it.
        hideHeightBarButton.setOnClickListener(view -> hideLayout(modifyHeightBar, view));
        heightSetter.setOnClickListener(view -> toggleVisibility(modifyHeightBar, view));
        heightSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            private void cropPickedImage() {
                // Nothing to crop until an image has been picked
                if (pickedPath != null) {
                    cropImage(pickedPath);
                }
            }

            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                // Resizes the header live from the bar's progress, which equals i.
                setHeaderHeight(discreteSeekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
                // Every release asks whether to re-crop, because the earlier crop used the old
                // height.
                final ActionDialog needModifyHeaderDialog = new ActionDialog(activity);
                needModifyHeaderDialog.setTitle(R.string.prompt);
                needModifyHeaderDialog.setMessageRes(R.string.need_crop_header_img);
                needModifyHeaderDialog.setPositiveListener(this::cropPickedImage);
                needModifyHeaderDialog.show();
            }
        });
    }

    /**
     * The same colour fills the background and forms the lower end of a gradient that fades in
     * from transparent.
     */
    public void applyShadowColor(int shadowColor) {
        wallpaperGroup.setBackgroundColor(shadowColor);
        GradientDrawable shadowDraw = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{Color.TRANSPARENT, shadowColor});
        lightShadowView.setBackground(shadowDraw);
    }

    public void decodeInBackground(String path) {
        // Decoding runs on a plain new thread, and loadBitmap posts the display step back to the
        // UI thread.
        new Thread(() -> loadBitmap(path)).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == Crop.REQUEST_CROP && resultCode == RESULT_OK) {
            decodeInBackground(cropFile.getAbsolutePath());
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupHeightBar();
        setupBgColorItem();
        final View shadowView = findViewById(R.id.shadow_vw);
        LinearLayout lightShadowItem = findViewById(R.id.light_shadow_item_lly);
        LinearLayout shadowItem = findViewById(R.id.shadow_item_lly);
        headerImage.setOnClickListener(this::pickImage);
        lightShadowItem.setOnClickListener(view -> toggleLightShadow(lightShadowItem, shadowView, shadowItem, view));
        shadowItem.setOnClickListener(view -> toggleShadow(shadowView, shadowItem, lightShadowItem, view));
        ImageView moreButton = findViewById(R.id.more_ivw);
        moreButton.setOnClickListener(new View.OnClickListener() {
            private PopupMenu popupMenu;

            @Override
            public void onClick(View view) {
                if (popupMenu != null){
                    popupMenu.show();
                    return;
                }
                popupMenu = new WallpaperMenuBuilder().buildMenu(activity, moreButton, wallpaperGroup);
                popupMenu.show();
            }
        });
    }

    private void onImagePicked(int request, int result, Intent data) {
        // 20 is the code that pickImage passes to AppUtil.pickImage; only the first selected path
        // is kept.
        if (request == 20 && result == RESULT_OK
                && data != null) {
            pickedPath = Matisse.obtainPathResult(data).get(0);
            cropImage(pickedPath);

        }
    }

    private void onColorSelected(DialogInterface dialog, int color, Integer[] allColors) {
        applyShadowColor(color);
    }

    private void onPaletteGenerated(android.support.v7.graphics.Palette palette) {
        // Uses the vibrant colour, falling back to the muted one; both default to white, so white
        // is used when neither is found.
        int vibrant = palette.getVibrantColor(Color.WHITE);
        if (vibrant == Color.WHITE) {
            vibrant = palette.getMutedColor(Color.WHITE);
        }
        applyShadowColor(vibrant);
    }

    private void pickBackgroundColor(View v) {
        com.flask.colorpicker.builder.ColorPickerDialogBuilder colorPickerDialogBuilder = com.flask.colorpicker.builder.ColorPickerDialogBuilder.with(activity).setTitle(R.string.chooseColor);
        int pickedColor;
        // Before any image is picked the picker starts at white; after that it starts from the
        // background colour, read as a ColorDrawable.
        if (pickedPath == null){
            pickedColor = Color.WHITE;
        }else {
            ColorDrawable colorDrawable = (ColorDrawable) wallpaperGroup.getBackground();
            pickedColor = colorDrawable.getColor();
        }
        colorPickerDialogBuilder.initialColor(pickedColor).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setPositiveButton(android.R.string.ok, (dialog, selectedColor, allColors) -> onColorSelected(dialog, selectedColor, allColors)).setNegativeButton(android.R.string.cancel, null).build().show();
    }

    /*toggle shadow*/
    private void toggleShadow(View shadowView, LinearLayout shadowItem, LinearLayout lightShadowItem, View v) {
        // The two overlays exclude each other: showing this one hides the light shadow, and an
        // alpha of 1.0 marks the active item while 0.5 marks the inactive one.
        if (shadowView.getVisibility() == View.VISIBLE) {
            shadowView.setVisibility(View.GONE);
            shadowItem.setAlpha(0.5F);
        } else {
            shadowView.setVisibility(View.VISIBLE);
            lightShadowView.setVisibility(View.GONE);
            shadowItem.setAlpha(1.0F);
            lightShadowItem.setAlpha(0.5F);
        }
    }

    /*toggle header height view visibility*/
    private static void toggleVisibility(LinearLayout group, View v) {
        group.setVisibility((group.getVisibility() == View.GONE) ? View.VISIBLE : View.GONE);
    }

    /**
     * Mirrors toggleShadow: showing the light shadow hides the dark one and swaps the two items'
     * alpha.
     */
    private void toggleLightShadow(LinearLayout lightShadowItem, View shadowView, LinearLayout shadowItem, View v) {
        if (lightShadowView.getVisibility() == View.VISIBLE) {
            lightShadowView.setVisibility(View.GONE);
            lightShadowItem.setAlpha(0.5F);
        } else {
            lightShadowView.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.GONE);
            lightShadowItem.setAlpha(1.0F);
            shadowItem.setAlpha(0.5F);
        }
    }

    private void pickImage(View view) {
        AppUtil.pickImage(activity, 20, (request, result, data) -> onImagePicked(request, result, data));

    }

    private static void hideLayout(LinearLayout layout, View v) {
        layout.setVisibility(View.GONE);
    }

    private void setupBgColorItem() {
        findViewById(R.id.bg_color_item_lly).setOnClickListener(this::pickBackgroundColor);
    }

    private void loadBitmap(String filePath) {

        if (headerBitmap != null) {
            headerBitmap = null;
        }
        // Replaces the header bitmap with the newly decoded crop before the UI thread uses it.
        headerBitmap = FileHelper.readBitmap(new File(filePath));
        activity.runOnUiThread(this::applyPalette);
    }

    private void applyPalette() {
        headerImage.setImageBitmap(headerBitmap);
        // The palette is generated asynchronously, and its callback applies the chosen colour.
        android.support.v7.graphics.Palette.from(headerBitmap).generate(this::onPaletteGenerated);
    }
}
