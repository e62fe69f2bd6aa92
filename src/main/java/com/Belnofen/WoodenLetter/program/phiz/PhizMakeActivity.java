/*
 * Lets the user write a caption over a chosen image, then style it, drag it and export the pair as
 * a PNG. initView loads the image from the "imgPath" extra and wires the caption's drag handler;
 * onCreate attaches the size, colour, style and text controls, which write straight into the
 * caption view. Every export path clears the editing borders and padding, draws the caption's
 * parent FrameLayout into a Bitmap on the UI thread, and restores the borders. It then writes the
 * file on a worker thread and returns to the UI thread for any feedback or for finishing. When a
 * nonzero "requestCode" extra is present, a floating button returns the saved file to the caller.
 */
package com.Belnofen.WoodenLetter.program.phiz;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ShareDialog;
import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.litesuits.common.utils.BitmapUtil;
import com.litesuits.common.utils.PackageUtil;
import com.song.woodbox.R;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.angmarch.views.NiceSpinner;

public class PhizMakeActivity extends BaseActivity {
    /**
     * Holds this Activity so the anonymous listeners and worker threads below can reach it without
     * a qualified this.
     */
    private PhizMakeActivity activity;
    private ImageView phizImageView;
    private FrameLayout sketchpadLayout;

    private AppCompatTextView imageDescriptionView;
    private AppCompatTextView textSizeValueView;
    private DiscreteSeekBar textSizeSeekBar;

    /**
     * Size of the caption's parent, read on the first ACTION_DOWN and cached there; a parentHeight
     * of 0 means it has not been read yet.
     */
    private int parentWidth;
    private int parentHeight;
    private TextView textColorView;
    /**
     * Touch-down point in the caption's own coordinates; MOVE events compare against it to get the
     * drag offset.
     */
    int downX;
    int downY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initView() {
        activity = this;
        setContentView(R.layout.activity_phiz_make);
        phizImageView = findViewById(R.id.phizMakeIvw);

        String imgPath = getIntent().getStringExtra("imgPath");
        Glide.with(activity).load(imgPath).into(phizImageView);

        textSizeSeekBar = findViewById(R.id.phizTextSizeBleSkr);
        textSizeValueView = findViewById(R.id.phizTextSizeTvw);
        imageDescriptionView = findViewById(R.id.phizImageDescriptionTvw);

        sketchpadLayout = findViewById(R.id.phizSketchpadFly);
        textColorView = findViewById(R.id.phizChoiceTextColorTvw);
        // Dragging goes through handleTouch; it returns true for every event, so this view keeps
        // receiving the MOVE and UP events of a gesture.
        imageDescriptionView.setOnTouchListener((view, event) -> handleTouch(view, event));
    }

    @Override
    protected void initData() {

    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fullscreen, and ADJUST_PAN moves the window instead of resizing it, so the soft keyboard
        // does not shrink the image area.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);


        // These listeners use fields assigned in initView, so those fields must already be set
        // when this runs.
        textSizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                textSizeValueView.setText(String.valueOf(value));
                // The seek bar value is passed as-is to setTextSize, which reads it in scaled
                // pixels, and is echoed in the label.
                imageDescriptionView.setTextSize(value);
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar seekBar) {

            }
        });

        ImageView menuImageView = findViewById(R.id.phizMakeMenu);
        menuImageView.setOnClickListener((view) -> {
            showShareMenu(view);
        });

        textColorView.setOnClickListener((view) -> {
            showColorPicker(view);
        });

        NiceSpinner textStyleSpinner = findViewById(R.id.phizTextStyleSpr);
        // Entry order matters: the switch below maps positions 0 to 4 to normal, bold, italic,
        // bold-italic and strike-through.
        List<String> dataset = new LinkedList<>(Arrays.asList(activity.getString(R.string.phiz_normal_text_style), activity.getString(R.string.phiz_bold_text_style), activity.getString(R.string.phiz_italic_text_style), activity.getString(R.string.phiz_bold_italic_text_style), activity.getString(R.string.phiz_strike_text_style)));
        textStyleSpinner.attachDataSource(dataset);
        textStyleSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Clearing all paint flags first removes a strike-through left by an earlier
                // choice; anti-aliasing is added back after the switch.
                imageDescriptionView.setPaintFlags(0);
                switch (position) {
                    case 0:
                        imageDescriptionView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        break;
                    case 1:
                        imageDescriptionView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                        break;
                    case 2:
                        imageDescriptionView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                        break;
                    case 3:
                        imageDescriptionView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD_ITALIC));
                        break;
                    case 4:
                        // Strike-through is not a Typeface style, so position 4 uses the normal
                        // face plus the STRIKE_THRU_TEXT_FLAG paint flag.
                        imageDescriptionView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                        imageDescriptionView.setPaintFlags(imageDescriptionView.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        break;
                    default:
                        break;
                }
                imageDescriptionView.setPaintFlags(imageDescriptionView.getPaintFlags() | Paint.ANTI_ALIAS_FLAG);
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });


        EditText editText = findViewById(R.id.phizInputEdtTxt);
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int c) {
                textSizeSeekBar.invalidate();
                // When the input is emptied, the caption shows the placeholder string resource
                // instead of going blank, so it can still be seen and dragged.
                if (s.length() == 0) {
                    imageDescriptionView.setText(R.string.phiz_text_on_image);
                } else {
                    imageDescriptionView.setText(String.valueOf(s));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });

        // A value of 0, also the default when the extra is absent, leaves the return button
        // hidden.
        int requestCode = getIntent().getIntExtra("requestCode", 0);
        if (requestCode != 0) {
            FloatingActionButton fab = findViewById(R.id.fab);
            fab.show();
            fab.setOnClickListener((view) -> onReturnClick(view));
        }
    }

    /**
     * Draws the caption and image on the UI thread, then writes the PNG under the temp path on a
     * worker thread. The file path goes back to the UI thread to become the result.
     */
    private void onReturnClick(View view) {
        Bitmap bitmap = captureImage();
        new Thread(() -> {
            String tmpImageFile = FileHelper.getTmpPath(AppUtil.getTimestamp() + "_tmp_phiz.png");
            BitmapUtil.saveBitmap(bitmap, tmpImageFile);
            // The bitmap is only needed until it has been written, so it is recycled right after
            // saving.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
            activity.runOnUiThread(() -> setResultAndFinish(tmpImageFile));
        }).start();
    }

    /**
     * Clears the dashed border, the gray background and the padding so they are not drawn into the
     * image, then puts both backgrounds back. The padding stays at zero. ARGB_4444 stores 16 bits
     * per pixel.
     */
    public Bitmap captureImage() {
        imageDescriptionView.setBackground(null);
        phizImageView.setBackground(null);
        phizImageView.setPadding(0, 0, 0, 0);
        Bitmap bitmap = AppUtil.viewToBitmap((FrameLayout) imageDescriptionView.getParent(), Bitmap.Config.ARGB_4444);
        imageDescriptionView.setBackground(activity.getResources().getDrawable(R.drawable.dashed_border));
        phizImageView.setBackground(activity.getResources().getDrawable(R.drawable.shape_gray_square_bg));
        return bitmap;
    }


    /**
     * The offset is taken from the touch point in the view's own coordinates, and the view moves
     * with the finger, so downX and downY stay valid for the whole drag. Example: down at x=30;
     * the finger moves 10 px and reports x=40, so the view shifts 10 px right and the finger sits
     * at x=30 in its frame again.
     */
    private boolean handleTouch(View v, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                if (parentHeight == 0) {
                    FrameLayout groupLayout = (FrameLayout) imageDescriptionView.getParent();
                    parentWidth = groupLayout.getRight() - groupLayout.getLeft();
                    parentHeight = groupLayout.getBottom() - groupLayout.getTop();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int offsetX = x - downX;
                int offsetY = y - downY;
                // layout() only moves the view until the next layout pass; ACTION_UP turns the
                // final position into margins so that it lasts.
                imageDescriptionView.layout(imageDescriptionView.getLeft() + offsetX, imageDescriptionView.getTop() + offsetY, imageDescriptionView.getRight() + offsetX, imageDescriptionView.getBottom() + offsetY);
                break;
            case MotionEvent.ACTION_UP:
                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) imageDescriptionView.getLayoutParams();
                // Gravity TOP with no horizontal part puts the view at the top-left, so the
                // margins set below count from the parent's top-left corner.
                layoutParams.gravity = Gravity.TOP;
                // Keeps the caption inside the parent. Example: parentWidth 500, a caption 100
                // wide at left 450: 450 > 400, so left becomes 400. The left check runs before the
                // zero check, so a caption wider than the parent ends at 0.
                if (imageDescriptionView.getLeft() > parentWidth - (imageDescriptionView.getRight() - imageDescriptionView.getLeft())) {
                    imageDescriptionView.setLeft(parentWidth - (imageDescriptionView.getRight() - imageDescriptionView.getLeft()));
                }
                if (imageDescriptionView.getLeft() < 0) {
                    imageDescriptionView.setLeft(0);
                }
                if (imageDescriptionView.getTop() > parentHeight - (imageDescriptionView.getBottom() - imageDescriptionView.getTop())) {
                    imageDescriptionView.setTop(parentHeight - (imageDescriptionView.getBottom() - imageDescriptionView.getTop()));
                }
                if (imageDescriptionView.getTop() < 0) {
                    imageDescriptionView.setTop(0);
                }
                // The clamped left and top become the margins, and setLayoutParams requests a new
                // layout that places the view there.
                layoutParams.setMargins(imageDescriptionView.getLeft(), imageDescriptionView.getTop(), 0, 0);
                imageDescriptionView.setLayoutParams(layoutParams);
                break;
            default:
                break;
        }
        return true;

    }

    private void showColorPicker(View view) {
        // The dialog opens on the caption's current colour. OK applies the picked colour to the
        // caption text, and Cancel leaves it unchanged.
        ColorPickerDialogBuilder.with(activity).setTitle(R.string.chooseColor).initialColor(imageDescriptionView.getCurrentTextColor()).wheelType(ColorPickerView.WHEEL_TYPE.FLOWER).density(12).setPositiveButton(android.R.string.ok, new ColorPickerClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                imageDescriptionView.setTextColor(selectedColor);
            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }).build().show();
    }


    private void showShareMenu(View view) {
        PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenu().add(R.string.save);
        // The submenu entry is in group Menu.FIRST, so tapping it matches neither branch below and
        // only opens the submenu. Its items 112 and 113 are in group 0.
        SubMenu subMenu = popupMenu.getMenu().addSubMenu(Menu.FIRST, Menu.FIRST + 998, 9, "分享");
        subMenu.add(0, 112, 1, "分享到 微信");
        subMenu.add(0, 113, 2, "分享到其他应用程序");
        popupMenu.setOnMenuItemClickListener(item -> {
            // The save item is matched by title first, because Menu.add(CharSequence) also puts it
            // in group 0 and it would otherwise reach the share branch.
            if (item.getTitle().equals(activity.getString(R.string.save))) {
                /*
                    保存文件
                 */
                imageDescriptionView.setBackground(null);
                phizImageView.setBackground(null);
                phizImageView.setPadding(0, 0, 0, 0);
                Bitmap bitmap = AppUtil.viewToBitmap((FrameLayout) imageDescriptionView.getParent(), Bitmap.Config.ARGB_4444);
                imageDescriptionView.setBackground(activity.getResources().getDrawable(R.drawable.dashed_border));
                phizImageView.setBackground(activity.getResources().getDrawable(R.drawable.shape_gray_square_bg));
                new Thread(new Runnable() {
                    private void showSavedToast(String filePath) {
                        activity.showSnackbar(activity.getString(R.string.saved_to) + FileHelper.removeExternalPrefix(filePath), Snackbar.LENGTH_LONG);
                    }

                    @Override
                    public void run() {
                        // The PNG is named by timestamp inside the app folder returned by
                        // getAppFile.
                        String filePath = getAppFile("表情包") + "/" + AppUtil.getTimestamp() + ".png";
                        BitmapUtil.saveBitmap(bitmap, filePath);

                        // Scanning registers the new file with the media store, so gallery apps
                        // can list it.
                        FileHelper.scanMediaFile(filePath);

                        // The snackbar touches views, so it is shown back on the UI thread.
                        activity.runOnUiThread(() -> showSavedToast(filePath));
                    }
                }).start();
            } else if (item.getGroupId() == 0) {
                /*
                    进行分享操作
                 */
                imageDescriptionView.setBackground(null);
                // For sharing, the caption gets a white background instead of a transparent one,
                // and the default Bitmap config of viewToBitmap is used.
                imageDescriptionView.setBackgroundColor(Color.WHITE);
                phizImageView.setBackground(null);
                phizImageView.setPadding(0, 0, 0, 0);
                Bitmap bitmap = AppUtil.viewToBitmap((ViewGroup) imageDescriptionView.getParent());
                imageDescriptionView.setBackground(activity.getResources().getDrawable(R.drawable.dashed_border));
                phizImageView.setBackground(activity.getResources().getDrawable(R.drawable.shape_gray_square_bg));
                new Thread(new Runnable() {
                    private void showNotInstalledToast() {
                        activity.showToastRes(R.string.not_install_app);
                    }

                    @Override
                    public void run() {
                        // Maps a menu item id to the package and activity of a direct share
                        // target; only id 112 has an entry.
                        HashMap<Integer, HashMap<String, String>> shareTargets = new HashMap<>();
                        HashMap<String, String> wechat = new HashMap<>();
                        wechat.put("packageName", "com.tencent.mm");
                        wechat.put("className", "com.tencent.mm.ui.tools.ShareImgUI");
                        shareTargets.put(112, wechat);
                        // The file goes to the "tmp" directory and is written before the target is
                        // chosen, so every branch below shares the same file.
                        String wxFilePath = FileHelper.getOrCreateDir("tmp") + "/" + AppUtil.getTimestamp() + ".png";
                        BitmapUtil.saveBitmap(bitmap, wxFilePath);
                        HashMap<String, String> applicationInfo = shareTargets.get(item.getItemId());

                        // Other apps (113) have no entry: the app's share sheet lists them.
                        if (applicationInfo == null) {
                            ShareDialog.of(activity).setShareData(wxFilePath).share();
                        } else if (PackageUtil.isInsatalled(activity, applicationInfo.get("packageName"))) {
                            Intent sendIntent = createShareIntent(applicationInfo.get("packageName"), applicationInfo.get("className"), wxFilePath);
                            activity.startActivity(sendIntent);
                        } else {
                            activity.runOnUiThread(() -> showNotInstalledToast());
                        }
                    }
                }).start();
            }
            return true;
        });

        popupMenu.show();
    }

    /**
     * Hands the saved temp file back under the same "imgPath" key this Activity reads its input
     * from, then closes.
     */
    private void setResultAndFinish(String tmpImageFile) {
        Intent intent = new Intent();
        intent.putExtra("imgPath", tmpImageFile);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    public Intent createShareIntent(String packageName, String className, String imageFile) {
        // The authority must match the one a FileProvider is declared with, and the file must lie
        // under a path that provider exposes, or getUriForFile throws IllegalArgumentException.
        Uri imageUri = FileProvider.getUriForFile(activity, "com.song.woodbox.fileprovider", new File(imageFile));
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("image/png");
        sendIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        // setFlags replaces any flags set before.
        sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiver may read the FileProvider Uri.
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // setClassName sends the intent straight to that one activity, with no chooser shown.
        sendIntent.setClassName(packageName, className);
        return sendIntent;
    }
}
