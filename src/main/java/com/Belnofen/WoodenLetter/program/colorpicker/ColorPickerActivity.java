/*
 * Lets the user pick a color either by sampling an image they choose or from a palette, on two
 * ViewPager pages switched by a tab strip. onCreate wires listeners onto views that initView
 * assigns, so initView must have run by the time super.onCreate returns. A chosen image is loaded
 * through Glide, shown in the image view and then captured from its background view into bitmap.
 * updateColorFromPoint reads the pixel under the center of the draggable indicator and shows it as
 * hex text and a button tint. The indicator moves by drag, by 1 px taps on four buttons, or by
 * repeated steps while a button is held.
 */
package com.Belnofen.WoodenLetter.program.colorpicker;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.ViewPagerAdapter;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.Belnofen.WoodenLetter.view.ColorTitleView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.flask.colorpicker.ColorPickerView;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

public class ColorPickerActivity extends BaseActivity {

  ImageView image;
  IndicatorView indicator;
  Button chooseButton;
  private ViewPager pager;
  private ViewGroup colorPage;
  private ViewGroup imageBackground;
  private ColorPickerView picker;
  /**
   * Capture of imageBackground taken after an image loads; it stays null until then, and while it
   * is null updateColorFromPoint does nothing.
   */
  private Bitmap bitmap;
  private MaterialButton colorValueButton;
  private MaterialButton copyColorButton;
  /**
   * Indicator width and height in pixels (80 dp), used to turn its top-left translation into its
   * center point, so it must match the indicator's laid-out size.
   */
  private int indicatorSize;


  /**
   * Press and hold: ACTION_DOWN starts a RepeatRunner that applies the step and resamples, and
   * ACTION_UP or ACTION_CANCEL stops it. Returning false lets the click listener still handle a
   * single tap as a 1 px nudge.
   */
  private View.OnTouchListener createRepeatTouchListener(Runnable runnable) {
    return new View.OnTouchListener() {
      // One runner per press: it is created on ACTION_DOWN and dropped on release, so each press
      // starts a fresh thread, because a Thread can be started only once.
      RepeatRunner repeater;

      @SuppressLint("ClickableViewAccessibility")
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          if (repeater == null) {
            repeater = new RepeatRunner() {
              @Override
              void onTick() {
                // Each tick applies the 2 px step and then resamples, because the fast step
                // methods leave the color untouched.
                runnable.run();
                updateColorFromPoint();
              }
            };
          }
          repeater.start();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          // A tick already posted to the UI thread can still run once after release.
          repeater.stopped = true;
          repeater = null;
        }
        return false;
      }
    };
  }

  // After a 500 ms delay, runs onTick on the UI thread every 100 ms until stopped.
  class RepeatRunner extends Thread {

    /**
     * Written on the UI thread and read in run on this thread, which is why it is volatile.
     */
    volatile boolean stopped = false;

    @Override
    public void run() {
      try {
        // A tap released within 500 ms stops the runner before any tick, so the tap moves only the
        // click's 1 px. Held for 1 s, ticks fall at about 500, 600 … 1000 ms: roughly six 2 px
        // steps, or 12 px.
        Thread.sleep(500);
        while (!stopped) {
          activity.runOnUiThread(this::tickOnUi);
          Thread.sleep(100);
        }
      } catch (InterruptedException e) {
        // After an interrupt, ticking goes on without the initial delay until stopped, and
        // interrupts during the later sleeps are only printed.
        e.printStackTrace();
        while (!stopped) {
          activity.runOnUiThread(this::tickOnUi);
          try {
            Thread.sleep(100);
          } catch (InterruptedException ex) {
            ex.printStackTrace();
          }
        }
      }
    }

    private void tickOnUi() {
      onTick();
    }

    /**
     * Empty by default; the touch listener overrides it with the step to repeat.
     */
    void onTick() {
    }
  }

  private void nudgeDown(View v) {
    indicator.setTranslationY(indicator.getTranslationY() + 1);
    updateColorFromPoint();
  }

  private static void setHexText(TextView text, int color) {
    // Palette text is lowercase ARGB with no zero padding: opaque white 0xFFFFFFFF gives
    // "#ffffffff", and 0x00FF0000 gives "#ff0000".
    text.setText("#" + Integer.toHexString(color));
  }

  private void copyText(TextView btn, View v) {
    AppUtil.copyToClipboard(btn.getText().toString());
    showToastRes(R.string.copy_completed);
  }

  private void copyItem(String[] items, DialogInterface dialog, int which) {
    AppUtil.copyToClipboard(items[which]);
    showToastRes(R.string.copy_completed);
  }

  private boolean handleIndicatorTouch(View v, MotionEvent event) {
    // The listener's return value decides whether IndicatorView.onTouchEvent, which drags the
    // view, still runs; here it comes from the activity's onTouchEvent for the same event. The
    // listener runs before the view handles the event, so the sample uses the position left by the
    // previous event.
    boolean result = super.onTouchEvent(event);
    updateColorFromPoint();
    return result;
  }

  private void nudgeUp(View v) {
    indicator.setTranslationY(indicator.getTranslationY() - 1);
    updateColorFromPoint();
  }

  private void nudgeRight(View v) {
    indicator.setTranslationX(indicator.getTranslationX() + 1);
    updateColorFromPoint();
  }

  private void nudgeLeft(View v) {
    indicator.setTranslationX(indicator.getTranslationX() - 1);
    updateColorFromPoint();
  }

  private void showCopyDialog(View v) {
    String hex = colorValueButton.getText().toString();
    // When the text is exactly "color value", no dialog is shown; any other text is parsed with
    // ColorUtils.parseColor for three of the four entries.
    if (hex.equals("color value")) {
      return;
    }
    // If the text parses to 0xFFFF0000, the rows are "#FFFF0000", "0xFFFF0000", "-65536" and
    // "rgba(255,0,0,255)", with alpha on the 0–255 scale.
    String[] items = {
        hex, "0x" + hex.replace("#", ""),
        String.valueOf(ColorUtils.parseColor(hex)),
        "rgba(" + Color.red(ColorUtils.parseColor(hex)) + "," + Color.green(ColorUtils.parseColor(hex)) + "," + Color.blue(ColorUtils.parseColor(hex)) + "," + Color.alpha(ColorUtils.parseColor(hex)) + ")"};
    // Picking a row copies that exact string to the clipboard.
    new AlertDialog.Builder(activity).setItems(items, (dialog, which) -> copyItem(items, dialog, which)).show();
  }

  @SuppressLint("ClickableViewAccessibility")
  private void bindNudgeButtons() {
    // Each nudge button moves the indicator 1 px per click and 2 px per repeat tick while held;
    // the "landscape" buttons move along x and the "portrait" buttons along y.
    ImageButton imageButtonLandscapeLessButton = colorPage.findViewById(R.id.landscape_less);
    imageButtonLandscapeLessButton.setOnClickListener(this::nudgeLeft);
    imageButtonLandscapeLessButton.setOnTouchListener(createRepeatTouchListener(this::nudgeLeftFast));

    ImageButton imageButtonLandscapePlusButton = colorPage.findViewById(R.id.landscape_plus);
    imageButtonLandscapePlusButton.setOnClickListener(this::nudgeRight);
    imageButtonLandscapePlusButton.setOnTouchListener(createRepeatTouchListener(this::nudgeRightFast));

    ImageButton imageButtonPortraitLessButton = colorPage.findViewById(R.id.portrait_less);
    imageButtonPortraitLessButton.setOnClickListener(this::nudgeUp);
    imageButtonPortraitLessButton.setOnTouchListener(createRepeatTouchListener(this::nudgeUpFast));

    ImageButton imageButtonPortraitPlusButton = colorPage.findViewById(R.id.portrait_plus);
    imageButtonPortraitPlusButton.setOnClickListener(this::nudgeDown);
    imageButtonPortraitPlusButton.setOnTouchListener(createRepeatTouchListener(this::nudgeDownFast));
  }

  private void openGallery(View v) {
    // Request code 19 is the one onActivityResult checks for.
    AppUtil.pickImage(activity, 19);
  }

  @SuppressLint("SetTextI18n")
  final void updateColorFromPoint() {
    // Center of the indicator in imageBackground coordinates: with indicatorSize 200 and a
    // translation of (300, 400), the sample point is (400, 500).
    float y = indicator.getTranslationY() + indicatorSize / 2;
    float x = indicator.getTranslationX() + indicatorSize / 2;

    // Before any image is loaded, or with the center outside the capture, the color shown last
    // stays unchanged.
    if (bitmap == null || x >= bitmap.getWidth() || y >= bitmap.getHeight() || x < 0 || y < 0) {
      return;
    }
    int pixel = bitmap.getPixel((int) x, (int) y);
    // Uppercase ARGB hex with no zero padding: 0xFFFF0000 becomes "#FFFF0000".
    colorValueButton.setText("#" + Integer.toHexString(pixel).toUpperCase());
    colorValueButton.getBackground().setTint(pixel);
    updateColor(pixel);
  }

  @SuppressLint({"ClickableViewAccessibility", "SetTextI18n"})
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    chooseButton.setOnClickListener(this::openGallery);

    // Posting defers centering until after layout, when imageBackground has a non-zero width and
    // height.
    imageBackground.post(this::centerIndicator);
    indicator.setOnTouchListener(this::handleIndicatorTouch);
    copyColorButton.setOnClickListener(this::showCopyDialog);
    setupTabs();

    picker.setColor(Color.WHITE, true);

    // Both pages hold a view with id color_value_btn, so the palette's views are looked up inside
    // the picker's parent rather than the activity.
    View palettePage = (View) picker.getParent();
    TextView text = palettePage.findViewById(R.id.color_value_btn);
    TextView copy = palettePage.findViewById(R.id.copy_tvw);
    picker.addOnColorChangedListener(color -> setHexText(text, color));
    copy.setOnClickListener(v -> copyText(text, v));


    bindNudgeButtons();
  }

  private void setupTabs() {
    List<String> titles = new ArrayList<>();
    titles.add(activity.getString(R.string.image_color_pick));
    titles.add(getString(R.string.palette));

    MagicIndicator mainIndicator = findViewById(R.id.magic_Indicator);
    CommonNavigator commonNavigator = new CommonNavigator(this);
    commonNavigator.setScrollPivotX(0.65F);
    commonNavigator.setAdapter(new CommonNavigatorAdapter() {
      @Override
      public int getCount() {
        return titles == null ? 0 : titles.size();
      }

      @Override
      public IPagerIndicator getIndicator(Context context) {
        WrapPagerIndicator indicator = new WrapPagerIndicator(context);
        indicator.setFillColor(Color.parseColor("#55eeeeee"));
        return indicator;
      }

      @Override
      public IPagerTitleView getTitleView(Context context, final int index) {
        SimplePagerTitleView titleView = new ColorTitleView(context);
        titleView.setText(titles.get(index));
        titleView.setNormalColor(Color.parseColor("#55ffffff"));
        titleView.setSelectedColor(Color.parseColor("#ffffffff"));
        titleView.setOnClickListener(v -> selectItem(index, v));
        return titleView;
      }

      private void selectItem(int index, View v) {
        pager.setCurrentItem(index);
      }
    });

    mainIndicator.setNavigator(commonNavigator);
    // Binding keeps the tab strip in step with swipes; title clicks go the other way through
    // selectItem.
    ViewPagerHelper.bind(mainIndicator, pager);

  }

  /**
   * The fast steps only move the indicator; the repeating touch listener resamples after each one.
   */
  private void nudgeDownFast() {
    indicator.setTranslationY(indicator.getTranslationY() + 2);
  }

  private void nudgeUpFast() {
    indicator.setTranslationY(indicator.getTranslationY() - 2);
  }

  private void nudgeRightFast() {
    indicator.setTranslationX(indicator.getTranslationX() + 2);
  }

  private void nudgeLeftFast() {
    indicator.setTranslationX(indicator.getTranslationX() - 2);
  }

  private void centerIndicator() {
    // Puts the indicator's center on the background's center: with width 1000 and indicatorSize
    // 200, translationX is 400 and the center is at 500.
    indicator.setTranslationX(imageBackground.getWidth() / 2F - indicatorSize / 2);
    indicator.setTranslationY(imageBackground.getHeight() / 2F - indicatorSize / 2);
  }

  @SuppressLint({"InflateParams", "ClickableViewAccessibility"})
  @Override
  protected void initView() {
    indicatorSize = ScreenUtil.dp2px(this, 80);

    getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    setContentView(R.layout.activity_color_picker);

    Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);

    pager = findViewById(R.id.view_pager);
    // Pages are inflated without a parent and passed to the adapter in tab order, image sampling
    // first and palette second, which matches the titles in setupTabs.
    colorPage = (ViewGroup) getLayoutInflater().inflate(R.layout.page_color_picker, null);
    View palettePage = getLayoutInflater().inflate(R.layout.page_palette, null);
    picker = palettePage.findViewById(R.id.color_picker_view);

    ArrayList<View> pages = new ArrayList<>();
    pages.add(colorPage);
    pages.add(palettePage);

    pager.setAdapter(new ViewPagerAdapter(pages));
    indicator = colorPage.findViewById(R.id.indicator_vw);
    image = colorPage.findViewById(R.id.image_view);
    imageBackground = colorPage.findViewById(R.id.image_view_bg);
    chooseButton = colorPage.findViewById(R.id.choose_btn);
    colorValueButton = colorPage.findViewById(R.id.color_value_btn);
    copyColorButton = colorPage.findViewById(R.id.copy_color_btn);
  }

  public void updateColor(int pixel) {
    // A light sample gets a dark gray indicator and dark gray text; any other sample gets white,
    // so both contrast with the tint.
    int color = ColorUtils.isLightColor(pixel) ? Color.DKGRAY : Color.WHITE;
    indicator.setColor(color);
    colorValueButton.setTextColor(color);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only results for request code 19 that carry data are handled, and only the first selected
    // path is loaded.
    if (requestCode == 19 && resultCode == RESULT_OK && data != null) {
      List<String> imagePathList = Matisse.obtainPathResult(data);
      String path = imagePathList.get(0);
      Glide.with(activity)
          .load(path)
          .asBitmap().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE)
          .into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
              image.setImageBitmap(resource);
              // Sampling from a capture of imageBackground, not from the decoded image, makes
              // indicator coordinates map directly to bitmap pixels.
              // The indicator is hidden meanwhile, so the capture holds the image only.
              indicator.setVisibility(View.INVISIBLE);
              bitmap = AppUtil.viewToBitmap(imageBackground);
              indicator.setVisibility(View.VISIBLE);
              // Samples the center of the capture, where centerIndicator first places the
              // indicator, and sets only the contrast colors; the hex text and tint change on the
              // next updateColorFromPoint.
              int pixel = bitmap.getPixel(imageBackground.getWidth() / 2, imageBackground.getHeight() / 2);
              updateColor(pixel);
            }
          });

    }
  }
}
