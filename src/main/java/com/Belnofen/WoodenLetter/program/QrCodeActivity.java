/*
 * Two swipeable pages make up this screen. The first page builds a QR code request URL from the
 * typed text, the size, the margin and the two picked colors, then hands it to Downloader, which
 * saves the returned PNG. The second page lets the user pick an image, sends it Base64-encoded to
 * a remote service on a worker thread and shows the retText it returns. The two color swatches
 * store the chosen colors as ColorDrawables, which both the color dialog and the URL builder read
 * back. onCreate uses hostActivity and the views found in initView, so initView must have run
 * before onCreate's wiring. The first successful image pick also plays a one-time animation that
 * shrinks the upload card into a small round button.
 */
package com.Belnofen.WoodenLetter.program;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.ViewPagerAdapter;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.Downloader;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ImageUtil;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.Belnofen.WoodenLetter.util.UriUtil;
import com.Belnofen.WoodenLetter.view.CircleImageView;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.song.woodbox.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.WrapPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

import okhttp3.Call;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;
import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeActivity extends BaseActivity {

    private ViewPager viewPager;
    private PerfectButton generateButton;
    private EditText textInput;
    /**
     * Set to this in initView so the lambdas and inner callbacks below can reach the activity;
     * onCreate reads it too, so it stays null until initView has run.
     */
    private QrCodeActivity hostActivity;
    private CircleImageView fgColorView;
    private CircleImageView bgColorView;
    private LinearLayout fgSetLayout;
    private LinearLayout bgSetLayout;
    private DiscreteSeekBar sizeSeekBar;
    private DiscreteSeekBar marginSeekBar;
    private CardView uploadCard;
    private TextView analyzeResultView;
    private ProgressBar progressBar;
    private CoordinatorLayout generateLayout;
    private ConstraintLayout analyzeLayout;
    /**
     * True until the first successful image pick; the upload animation changes the card's layout
     * for good, so it is played only once.
     */
    private boolean animationPending = true;

    @SuppressLint("CutPasteId")
    @Override
    protected void initView() {
        hostActivity = this;
        setContentView(R.layout.activity_qrcode);
        setSupportActionBar(findViewById(R.id.toolbar));
        viewPager = findViewById(R.id.view_pager);
        ArrayList<View> views = new ArrayList<>();

        // The pages are inflated without a parent and are not part of the content view until the
        // pager adds them, so their widgets are looked up on these page roots rather than through
        // the activity.
        generateLayout = (CoordinatorLayout) LayoutInflater.from(this).inflate(R.layout.page_qrcode_generate, null);
        // List order sets page order, index 0 generate and index 1 analyze, which must match the
        // order of the titles built in onCreate.
        views.add(generateLayout);
        analyzeLayout = (ConstraintLayout) LayoutInflater.from(this).inflate(R.layout.page_qrcode_analyze, null);
        views.add(analyzeLayout);

        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(views);
        viewPager.setAdapter(viewPagerAdapter);

        generateButton = generateLayout.findViewById(R.id.generateMyBtn);
        textInput = generateLayout.findViewById(R.id.textEdtTxt);
        fgColorView = generateLayout.findViewById(R.id.civ_fg_ivw);
        bgColorView = generateLayout.findViewById(R.id.civ_bg_ivw);
        fgSetLayout = generateLayout.findViewById(R.id.fg_set_ly);
        bgSetLayout = generateLayout.findViewById(R.id.bg_set_ly);
        sizeSeekBar = generateLayout.findViewById(R.id.seek_bar);
        marginSeekBar = generateLayout.findViewById(R.id.margin_seek_bar);
        progressBar = analyzeLayout.findViewById(R.id.progress_bar);
        uploadCard = analyzeLayout.findViewById(R.id.uploadCvw);
        analyzeResultView = analyzeLayout.findViewById(R.id.analyzeResultTvw);

        // getDrawableColor casts these drawables to ColorDrawable. Both views must always hold one: these
        // defaults, or the one set by applyPickedColor.
        fgColorView.setImageDrawable(new ColorDrawable(Color.BLACK));
        bgColorView.setImageDrawable(new ColorDrawable(Color.WHITE));
    }

    @Override
    protected void initData() {

    }

    private void onUploadClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // request code 4: pick an image to decode
        hostActivity.startActivityForResult(intent, 4);
        hostActivity.addResultListener(4, (requestCode, resultCode, data) -> {
            if (requestCode == 4 && resultCode == RESULT_OK && data != null) {
                if (animationPending) {
                    playUploadAnimation();
                    animationPending = false;
                }
                // The spinner is shown and the old result cleared before the path is checked, so
                // the missing-file branch has to hide the spinner again.
                progressBar.setVisibility(View.VISIBLE);
                analyzeResultView.setText("");
                // The content Uri is turned into a file path; a path to a file that is not there
                // stops here with a message and never reaches the worker thread.
                final String filePath = UriUtil.getPath(hostActivity, data.getData());
                File file = new File(filePath);
                if (!file.exists()) {
                    progressBar.setVisibility(View.GONE);
                    hostActivity.showSnackbar(hostActivity.getString(R.string.img_no_exists));
                    return;
                }
                // The upload and the wait for the answer run off the UI thread; analyzeImage posts
                // its outcome back.
                new Thread(() -> analyzeImage(filePath)).start();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Titles follow the page order set in initView; getCount returns their number, so adding a
        // page means adding a title here too.
        final ArrayList<String> titles = new ArrayList<>();
        titles.add(hostActivity.getString(R.string.generate));
        titles.add(hostActivity.getString(R.string.analysis));

        MagicIndicator magicIndicator = findViewById(R.id.magic_Indicator);
        magicIndicator.setBackgroundColor(Color.WHITE);
        CommonNavigator commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return titles.size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                WrapPagerIndicator indicator = new WrapPagerIndicator(context);
                // A translucent fill sits behind the selected title; titles are semi-transparent
                // white when not selected and opaque white when selected.
                indicator.setFillColor(Color.parseColor("#55eeeeee"));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                SimplePagerTitleView titleView = new SimplePagerTitleView(context);
                titleView.setText(titles.get(index));
                titleView.setNormalColor(Color.parseColor("#99FFFFFF"));
                titleView.setSelectedColor(Color.parseColor("#FFFFFF"));
                // Tapping a title moves the pager to that page; ViewPagerHelper.bind below keeps
                // the indicator following swipes.
                titleView.setOnClickListener((v) -> viewPager.setCurrentItem(index));
                return titleView;
            }
        });
        magicIndicator.setNavigator(commonNavigator);
        ViewPagerHelper.bind(magicIndicator, viewPager);
        // This replaces the white set above, so the bar ends up in the theme color.
        magicIndicator.setBackgroundColor(ColorUtils.getThemeColor(hostActivity));

        // These views were found in initView, so that method must have run before this point.
        generateButton.setOnClickListener(this::onGenerateClick);
        fgSetLayout.setOnClickListener(this::onFgColorClick);
        bgSetLayout.setOnClickListener(this::onBgColorClick);
        uploadCard.setOnClickListener(this::onUploadClick);
    }

    /**
     * Stores the picked color as a ColorDrawable. getDrawableColor reads it back for the request and as
     * the next dialog's initial color.
     */
    private static void applyPickedColor(CircleImageView view, DialogInterface dialog, int selectedColor, Integer[] allColors) {
        view.setImageDrawable(new ColorDrawable(selectedColor));
    }

    private void onBgColorClick(View view) {
        pickColor(bgColorView);
    }

    private void onFgColorClick(View view) {
        pickColor(fgColorView);
    }

    private void onGenerateClick(View view) {
        // Empty text stops here with a message, before any request is built.
        if (textInput.getText().toString().isEmpty()) {
            hostActivity.showSnackbarRes(R.string.not_entered_qrcode_text);
            return;
        }
        // only a warning: generation still goes on
        if (textInput.getText().toString().length() > (sizeSeekBar.getProgress() * sizeSeekBar.getProgress() / 8))
            hostActivity.showSnackbarRes(R.string.qrcode_too_long);

        Map<String, String> map = new HashMap<>();
        String text = textInput.getText().toString();
        String data;
        // URL encoding keeps characters such as &, = and line breaks in the text from breaking the
        // query string; the fallback escapes only & and newline.
        try {
            data = URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            data = text.replace("&", "%26").replace("\n", "%0A");
        }
        map.put("data", data);
        String size = String.valueOf(sizeSeekBar.getProgress());
        // One slider gives both dimensions, so a value of 300 is sent as 300x300.
        map.put("size", size + "x" + size);
        String margin = String.valueOf(marginSeekBar.getProgress());
        map.put("margin", margin);
        // toHexString of an opaque ARGB color gives eight digits with the alpha first; characters
        // 2 to 8 drop the alpha and keep RRGGBB, so Color.WHITE, ffffffff, becomes ffffff.
        String bgcolor = Integer.toHexString(getDrawableColor(bgColorView)).substring(2, 8);
        map.put("bgcolor", bgcolor);
        String color = Integer.toHexString(getDrawableColor(fgColorView)).substring(2, 8);
        map.put("color", color);
        // HashMap has no fixed order, so the parameters come out in any order; the counter i marks
        // the first entry so that & goes only between pairs, as in data=hi&size=200x200.
        Iterator iterable = map.entrySet().iterator();
        StringBuilder builder = new StringBuilder("http://api.qrserver.com/v1/create-qr-code/?");
        int i = 0;
        while (iterable.hasNext()) {
            Map.Entry entry = (Map.Entry) iterable.next();
            if (i != 0)
                builder.append("&");
            builder.append(entry.getKey());
            builder.append("=");
            builder.append(entry.getValue());
            i++;
        }
        // The dialog stays up until onSuccess or onError dismisses it.
        showProgressDialog(R.string.generateing);
        // The PNG is saved to the qrcode picture folder under a timestamped name, so each
        // generation writes a new file rather than replacing the last.
        new Downloader.DownloadBuilder(hostActivity)
                .setUrl(builder.toString())
                .setCallback(new Downloader.DownloadCallback() {
                @Override
                public void onSuccess(String path) {
                    dismissProgressDialog();
                    // The saved file is passed to the media scanner; the snackbar stays until its
                    // OK action is tapped and shows the path without its external storage prefix.
                    FileHelper.scanMediaFile(path);
                    Snackbar.make(generateLayout, getString(R.string.saved_in, FileHelper.removeExternalPrefix(path)), Snackbar.LENGTH_INDEFINITE)
                            .setAction(android.R.string.ok, (v) -> dismissSnackbar(v)).show();
                }

                @Override
                public void onProgress(int alreadyReadSize) {

                }

                @Override
                public void onError(Call call, Exception e) {
                    // The error is routed through runOnUiThread so that the dialog and the message
                    // are handled on the UI thread, whichever thread reports it.
                    hostActivity.runOnUiThread(this::showGenerateFailed);
                }

                private void showGenerateFailed() {
                    hideProgressAndShowMessage(R.string.generate_failed);
                }

                // the snackbar hides itself once its action is clicked
                private void dismissSnackbar(View view) {
                }
            }).setSavePath(FileHelper.getPictureDir("qrcode") + "/qrcode_" + AppUtil.getTimestamp() + ".png").start();
    }


    /**
     * Three stages are chained through listeners. The card at index 0 of the upload card's parent
     * shrinks to nothing over 400 ms and is then hidden. Starting 300 ms into that shrink, the
     * upload card scales to 35% and is resized into a 56dp circle. Its icon then grows back and
     * the card is moved by two translations.
     */
    private void playUploadAnimation() {
        // This check repeats the caller's, so a direct call after the first play does nothing.
        if (animationPending) {
            FrameLayout flexibleLayout = (FrameLayout) uploadCard.getParent();
            final CardView cardView = (CardView) flexibleLayout.getChildAt(0);
            ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0, 1, 0,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(400);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The 300 ms sleep runs on its own thread so the UI thread is not blocked; the
                    // second stage then overlaps the last 100 ms of the 400 ms shrink.
                    new Thread(this::waitThenStart).start();
                }

                private void waitThenStart() {
                    try {
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    hostActivity.runOnUiThread(this::runUploadAnimation);
                }

                private void runUploadAnimation() {
                    ImageView icon = (ImageView) uploadCard.getChildAt(0);
                    final ScaleAnimation iconAnimation = new ScaleAnimation(1, 0.35f, 1, 0.35f,
                            Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                    iconAnimation.setDuration(300);
                    // setFillAfter keeps the card drawn at 35% after the 300 ms run instead of
                    // snapping back to full size.
                    iconAnimation.setFillAfter(true);
                    iconAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            iconAnimation.cancel();
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) uploadCard.getLayoutParams();
                            // The card becomes 56dp square with a 28dp corner radius, half its
                            // side, which makes it a circle.
                            layoutParams.width = ScreenUtil.dp2px(hostActivity, 56);
                            layoutParams.height = ScreenUtil.dp2px(hostActivity, 56);
                            uploadCard.setRadius(ScreenUtil.dp2px(hostActivity, 28));
                            uploadCard.setLayoutParams(layoutParams);
                            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) icon.getLayoutParams();
                            // The icon is set to 16.8dp and then scaled by 1.43; 16.8 * 1.43 is
                            // about 24, the size the icon is given when that animation ends.
                            layoutParams1.width = ScreenUtil.dp2px(hostActivity, 16.8f);
                            layoutParams1.height = ScreenUtil.dp2px(hostActivity, 16.8f);
                            icon.setLayoutParams(layoutParams1);


                            final ScaleAnimation tinyAnimation = new ScaleAnimation(1, 1.43f, 1, 1.43f,
                                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                            tinyAnimation.setDuration(200);
                            tinyAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    tinyAnimation.cancel();
                                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) icon.getLayoutParams();
                                    layoutParams.width = ScreenUtil.dp2px(hostActivity, 24);
                                    layoutParams.height = ScreenUtil.dp2px(hostActivity, 24);
                                    icon.setLayoutParams(layoutParams);


                                    // X shifts by the card's left offset minus 16dp, and Y by its
                                    // top offset plus 56dp minus 72dp, which is its top minus
                                    // 16dp; both take 400 ms, and Y uses an anticipate curve.
                                    ObjectAnimator positionAnimator1 = ObjectAnimator.ofFloat(uploadCard,
                                            "translationX", 0f, uploadCard.getLeft() - ScreenUtil.dp2px(hostActivity, 16));
                                    positionAnimator1.setDuration(400);
                                    positionAnimator1.start();
                                    ObjectAnimator positionAnimator2 = ObjectAnimator.ofFloat(uploadCard,
                                            "translationY", 0f, uploadCard.getTop() + ScreenUtil.dp2px(hostActivity, 56) - ScreenUtil.dp2px(hostActivity, 72));
                                    positionAnimator2.setDuration(400);
                                    positionAnimator2.setInterpolator(new AnticipateInterpolator());
                                    positionAnimator2.start();
                                    AnimatorSet animatorSet = new AnimatorSet();
                                    animatorSet.play(positionAnimator1).with(positionAnimator2);
                                    animatorSet.start();
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }
                            });
                            icon.startAnimation(tinyAnimation);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    uploadCard.startAnimation(iconAnimation);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once the card has shrunk away it is set to GONE, so it no longer takes space
                    // in its FrameLayout.
                    cardView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // The anticipate curve pulls the card back slightly before it shrinks.
            scaleAnimation.setInterpolator(new AnticipateInterpolator());
            cardView.startAnimation(scaleAnimation);
        }
    }

    /**
     * Runs on the background thread started in onUploadClick. Only the view update is posted back.
     * On a JSON error, such as an answer without retText, the result stays empty and the spinner
     * is hidden with an error message.
     */
    private void analyzeImage(String path) {
        // The image at the path is sent as Base64 text in imgData; post returns the answer body as
        // a string, so this call waits for the network, which is why it runs on a worker thread.
        String json = new com.show.api.ShowApiRequest("http://route.showapi.com/887-4", "YOUR_APP_ID", "YOUR_APP_SECRET")
                .addTextPara("imgData", ImageUtil.getImageBase64(path))
                .addTextPara("handleImg", "").post();

        try {
            JSONObject jsonObject = new JSONObject(json);
            // The text is read from showapi_res_body.retText and handed to the UI thread, because
            // views may only be changed there.
            final String text = jsonObject.getJSONObject("showapi_res_body").getString("retText");
            hostActivity.runOnUiThread(() -> showAnalyzeResult(text));
        } catch (JSONException e) {
            e.printStackTrace();
            hostActivity.runOnUiThread(this::showAnalyzeFailed);
        }
    }

    /**
     * Runs on the UI thread; the result view keeps the empty text set before the upload.
     */
    private void showAnalyzeFailed() {
        progressBar.setVisibility(View.GONE);
        hostActivity.showSnackbarRes(R.string.error);
    }

    /**
     * Runs on the UI thread after a successful parse, and shows the text before hiding the
     * spinner.
     */
    private void showAnalyzeResult(String text) {
        analyzeResultView.setText(text);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * The dialog opens on the swatch's current color; OK stores the new color in that swatch, and
     * cancel leaves it unchanged.
     */
    public void pickColor(final CircleImageView targetView) {
        ColorPickerDialogBuilder.with(hostActivity)
                .setTitle(R.string.chooseColor)
                .initialColor(getDrawableColor(targetView))
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .density(12)
                .setPositiveButton(android.R.string.ok, (dialog, selectedColor, allColors) -> applyPickedColor(targetView, dialog, selectedColor, allColors))
                .setNegativeButton(android.R.string.cancel, (DialogInterface.OnClickListener) null)
                .build().show();
    }

    /**
     * This works only while the view's drawable is a ColorDrawable, as set in initView and
     * applyPickedColor; any other drawable makes the cast throw ClassCastException.
     */
    public int getDrawableColor(CircleImageView view) {
        return ((ColorDrawable) view.getDrawable()).getColor();
    }
}
