/*
 * A screen that turns typed text into Morse code and back through MorseCode, and shows the result
 * in a second field that can be copied to the clipboard. Each button reads the input field again
 * on every tap, so no state is kept between conversions.
 */
package com.Belnofen.WoodenLetter.program.mouse;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.song.woodbox.R;

public class MorseActivity extends BaseActivity {

    /**
     * Copies the output field's current text, whether or not a conversion has run yet, and then
     * confirms with a toast.
     */
    private void copyText(EditText editText, View v) {
        AppUtil.copyToClipboard(editText.getText().toString());
        showToastRes(R.string.copy_completed);
    }

    /**
     * Empty input only shows a snackbar and leaves the output field as it was; any other input has
     * its decoded text replace the output.
     */
    private void decodeText(EditText inputEditText, EditText outputEditText, View v) {
        String inputStr = inputEditText.getText().toString();
        if (inputStr.isEmpty()){
            showSnackbarRes(R.string.please_input_text);
        }else {
            outputEditText.setText(MorseCode.decode(inputStr));
        }
    }

    /**
     * Uses the same guard as decodeText, so nothing is encoded for empty input and the previous
     * output stays visible.
     */
    private void encodeText(EditText inputEditText, EditText outputEditText, View v) {
        String inputStr = inputEditText.getText().toString();
        if (inputStr.isEmpty()){
            showSnackbarRes(R.string.please_input_text);
        }else {
            outputEditText.setText(MorseCode.encode(inputStr));
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid);

        EditText inputEdt = findViewById(R.id.textEdtTxt);
        PerfectButton encodeBtn = findViewById(R.id.toBtn);
        PerfectButton decodeBtn = findViewById(R.id.reductionBtn);
        EditText outputEdt = findViewById(R.id.outEdtTxt);
        Toolbar toolbar = findViewById(R.id.toolbar);

        toolbar.setTitle(R.string.摩斯电码);

        ImageView copyIvw = findViewById(R.id.copy_ivw);
        // Each lambda captures the views found above, so the three listeners always work on this
        // input and output pair.
        copyIvw.setOnClickListener((view) -> copyText(outputEdt, view));
        encodeBtn.setOnClickListener((view) -> encodeText(inputEdt, outputEdt, view));
        decodeBtn.setOnClickListener((view) -> decodeText(inputEdt, outputEdt, view));

    }
}
