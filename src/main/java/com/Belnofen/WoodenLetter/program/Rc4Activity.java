/*
 * Encrypts the typed text with RC4 under the typed key, shows the result in a second field and
 * offers a copy button for it. Two buttons start the cipher: one calls Rc4Cipher with text and key
 * only, the other also passes UTF-8 as the charset. initView finds the views and sets mirrored
 * gradient backgrounds behind the two buttons, and onCreate wires those buttons through the
 * layouts initView found.
 */
package com.Belnofen.WoodenLetter.program;

import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.program.helper.Rc4Cipher;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.song.woodbox.R;

import java.io.UnsupportedEncodingException;

public class Rc4Activity extends BaseActivity {

    private EditText textEdit;
    private EditText cipherEdit;
    private EditText keyEdit;
    private FrameLayout keyLayout;
    private FrameLayout lockLayout;

    /**
     * Copies whatever the cipher field holds, including an empty text.
     */
    private void onCopyClick(View view) {
        AppUtil.copyToClipboard(cipherEdit.getText().toString());
        showToastRes(R.string.copy_completed);
    }

    private void onEncryptClick(View view) {
        String str = textEdit.getText().toString();
        String key = keyEdit.getText().toString();
        // Nothing happens unless both text and key are filled in; any earlier result stays in
        // place.
        if (str.isEmpty() || key.isEmpty()) return;
        try {
            cipherEdit.setText(Rc4Cipher.encrypt(str, key));
        } catch (Exception e) {
            // input that cannot be processed is ignored
        }
    }

    private void onEncryptUtf8Click(View view) {
        String str = textEdit.getText().toString();
        String key = keyEdit.getText().toString();
        if (str.isEmpty() || key.isEmpty()) return;
        try {
            // Same as onEncryptClick but with UTF-8 passed in; only the encoding exception is
            // caught here.
            cipherEdit.setText(Rc4Cipher.encrypt(str, key, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        setContentView(R.layout.activity_encrypt);

        keyLayout = findViewById(R.id.keyFly);
        // Each gradient runs from fully transparent light gray, alpha 00, to the theme color, and
        // the two run in opposite directions so they mirror each other; setAlpha(200) makes each
        // drawable about 78% opaque.
        int[] colors = {0x00f5f5f5, ColorUtils.getThemeColor(this)};
        GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, colors);
        gradientDrawable.setAlpha(200);
        // setBackground exists only from API 16 (Jelly Bean), so older versions use
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            keyLayout.setBackgroundDrawable(gradientDrawable);
        else
            keyLayout.setBackground(gradientDrawable);

        lockLayout = findViewById(R.id.lockFly);
        gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);
        gradientDrawable.setAlpha(200);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
            lockLayout.setBackgroundDrawable(gradientDrawable);
        else
            lockLayout.setBackground(gradientDrawable);

        textEdit = findViewById(R.id.textEdtTxt);
        cipherEdit = findViewById(R.id.cipherEdtTxt);
        keyEdit = findViewById(R.id.keyEdtTxt);

        findViewById(R.id.copy_ivw).setOnClickListener(this::onCopyClick);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // lockLayout and keyLayout are set only in initView, so that must have run inside
        // super.onCreate; child 0 of each layout is the view that gets the click.
        lockLayout.getChildAt(0).setOnClickListener(this::onEncryptUtf8Click);
        keyLayout.getChildAt(0).setOnClickListener(this::onEncryptClick);


    }
}
