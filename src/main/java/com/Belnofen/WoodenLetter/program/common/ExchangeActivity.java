/*
 * Hosts two text tools on one screen, chosen by the "mode" intent extra: mode 0 turns the input
 * text into a hex MD5 digest, and mode 1 looks up a phone number's region and carrier over HTTP.
 * onCreate binds the views and then calls the setup method for that mode, which attaches the
 * action icon's click handler and the hints. Any other mode leaves the icon with no click handler.
 * The phone lookup runs on OkHttp's background thread and returns to the UI thread through
 * runOnUiThread before it touches outputEdit. A shared copy button copies whatever outputEdit
 * holds, and a touch listener recolors the icon's sibling row while it is pressed.
 */
package com.Belnofen.WoodenLetter.program.common;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.litesuits.common.utils.HexUtil;
import com.litesuits.common.utils.MD5Util;
import com.song.woodbox.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ExchangeActivity extends BaseActivity {
    private ExchangeActivity mActivity;
    /**
     * 0 selects MD5 and 1 selects the phone lookup; it is read once in onCreate.
     */
    private int mode;
    private EditText inputEdit, outputEdit;
    private ImageView actionView, copyButton;

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange);
        mActivity = this;
        Intent intent = getIntent();
        // A missing extra yields 0, so the screen falls back to MD5 mode.
        mode = intent.getIntExtra("mode", 0);
        Toolbar toolbar = findViewById(R.id.exchangeToolbar);
        inputEdit = findViewById(R.id.exchangeInputEdtTxt);
        outputEdit = findViewById(R.id.exchangeOutputEdtTxt);
        actionView = findViewById(R.id.exchangeIvw);
        switch (mode) {
            case 0:
                toolbar.setTitle(R.string.MD5加密);
                setupMd5Mode();
                break;
            case 1:
                setupPhoneMode();
                toolbar.setTitle(R.string.归属地查询);
                break;
            default:
                break;
        }
        // Called after the title is set, so the action bar shows the mode's title.
        setSupportActionBar(toolbar);
        copyButton = findViewById(R.id.exchangeCopyRstIvw);
        copyButton.setOnClickListener((v) -> copyOutput(v));
        // handleIconTouch returns false, so the click listener set by the mode setup still
        // receives the tap.
        actionView.setOnTouchListener((v, event) -> handleIconTouch(v, event));
    }

    public void setupMd5Mode() {
        actionView.setOnClickListener((view -> computeMd5(view)));
        outputEdit.setHint(R.string.ciphertext_hint);
    }

    public void setupPhoneMode() {
        inputEdit.setHint(R.string.input_tel_hint);
        inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        actionView.setOnClickListener((v) -> queryPhoneLocation(v));
    }

    private void queryPhoneLocation(View view) {
        OkHttpClient okHttpClient = new OkHttpClient();
        // The raw input text becomes the tel query parameter of a bodyless GET request.
        Request request = new Request.Builder().url("https://tcc.taobao.com/cc/json/mobile_tel_segment.htm?tel=" + inputEdit.getText().toString()).method("GET", null).build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // onFailure runs off the main thread, so the snackbar is posted to the UI thread.
                runOnUiThread(() -> showSnackbarRes(R.string.query_error));
            }

            // Touches outputEdit, so it is only invoked through runOnUiThread from onResponse.
            private void showCarrierInfo(String rst) {
                try {
                    // A missing "province" or "catName" key throws here and shows a failure;
                    // outputEdit keeps its previous text.
                    JSONObject json = new JSONObject(rst);
                    String province = json.getString("province");
                    String cat = json.getString("catName");
                    outputEdit.setText("归属地为" + province + "，运营商为" + cat + "。");
                } catch (JSONException e) {
                    e.printStackTrace();
                    showSnackbarRes(R.string.query_error);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                assert response.body() != null;
                // string() reads and consumes the body on the background thread. Removing the
                // leading prefix leaves text that JSONObject can parse as an object.
                String rst = response.body().string().replace("__GetZoneResult_ =", "");
                runOnUiThread(() -> showCarrierInfo(rst));
            }
        });
    }

    private void computeMd5(View v) {
        // Empty input returns early and leaves the previous output in place.
        if (inputEdit.getText().toString().isEmpty()) {
            return;
        }
        // MD5 yields 16 bytes, which are shown as a 32-character hex string.
        outputEdit.setText(HexUtil.encodeHexStr(MD5Util.md5(inputEdit.getText().toString())));
    }

    private void copyOutput(View v) {
        AppUtil.copyToClipboard(outputEdit.getText().toString());
        // The duration is given in milliseconds, so the snackbar shows for one second.
        Snackbar.make(copyButton, "复制完成", 1000).show();
    }

    /**
     * Requires actionView's parent to be a FrameLayout with a ColorDrawable background inside a
     * LinearLayout, or the casts throw. On press, plain View dividers and AppCompatImageView icons
     * there take that color; on release or cancel they return to 0xffbdbdbd. Only those exact class names
     * match, not subclasses.
     */
    private boolean handleIconTouch(View v, MotionEvent event) {
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            LinearLayout parent = (LinearLayout)((FrameLayout) actionView.getParent()).getParent();
            // The color is read on each press, so it follows the frame's current background.
            int nowBg = ((ColorDrawable)(((FrameLayout) actionView.getParent()).getBackground())).getColor();
            for (int i=0;i<parent.getChildCount();i++){
                View view = parent.getChildAt(i);
                if(view.getClass().getSimpleName().equals("View")){
                    view.setBackground(new ColorDrawable(nowBg));
                }else if(view.getClass().getSimpleName().equals("AppCompatImageView")){
                    ((ImageView)view).setColorFilter(nowBg);
                }
            }
        }else if(event.getAction()==MotionEvent.ACTION_UP||event.getAction()==MotionEvent.ACTION_CANCEL){
            LinearLayout parent = (LinearLayout)((FrameLayout) actionView.getParent()).getParent();
            for (int i=0;i<parent.getChildCount();i++){
                View view = parent.getChildAt(i);
                if(view.getClass().getSimpleName().equals("View")){
                    view.setBackground(new ColorDrawable(0xffbdbdbd));
                }else if(view.getClass().getSimpleName().equals("AppCompatImageView")){
                    ((ImageView)view).setColorFilter(0xffbdbdbd);
                }
            }
        }
        // Not consuming the event lets the click listener fire on release.
        return false;
    }
}
