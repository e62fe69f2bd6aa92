/*
 * Converts text between plain form and Base64 using the bundled Base64 helper with its DEFAULT
 * flag, reading from one input field and writing to a separate output field. onCreate looks up the
 * views, labels the two buttons as encode and decode, and wires each button and the copy icon to a
 * private handler that receives the output field. The input field is kept in a member so each
 * handler reads its current text at click time. Encoding always replaces the output text, while a
 * failed decode leaves it unchanged and shows a toast.
 */
package com.Belnofen.WoodenLetter.program;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.litesuits.common.assist.Base64;
import com.song.woodbox.R;

public class Base64Activity extends BaseActivity {
    private EditText inputText;

    private void decodeText(EditText outputEdt, View view) {
        String text = inputText.getText().toString();
        // Decodes the input and builds a String from the bytes with the platform default charset.
        // This mirrors encodeText's getBytes(), so text encoded here decodes back to the same text
        // on the same device. Input that is not Base64 shows the failure instead.
        try {
            outputEdt.setText(new String(Base64.decode(text, Base64.DEFAULT)));
        } catch (IllegalArgumentException e) {
            showToastRes(R.string.conversion_failed);
        }
    }

    private void encodeText(EditText outputEdt, View view) {
        // Encoding has no error path, unlike decodeText, so any input text produces output.
        outputEdt.setText(new String(Base64.encode(inputText.getText().toString().getBytes(), Base64.DEFAULT)));
    }

    private void copyOutput(EditText outputEdt, View view) {
        // Copies whatever the output field currently holds, even if it is empty or left over from
        // an earlier conversion, then confirms with a toast.
        AppUtil.copyToClipboard(outputEdt.getText().toString());
        showToastRes(R.string.copy_completed);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bid);

        inputText = findViewById(R.id.textEdtTxt);
        PerfectButton encodeBtn = findViewById(R.id.toBtn);
        PerfectButton decodeBtn = findViewById(R.id.reductionBtn);
        EditText outEdt = findViewById(R.id.outEdtTxt);
        ImageView copyOutIvw = findViewById(R.id.copy_ivw);
        copyOutIvw.setOnClickListener(v -> copyOutput(outEdt, v));

        // Captions and hints are set in code, so the same view IDs read as encode and decode on
        // this screen.
        encodeBtn.setText(R.string.encode);
        decodeBtn.setText(R.string.decode);

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.Base64编码转换);
        inputText.setHint(R.string.input_content_hint);
        outEdt.setHint(R.string.conversion_output);
        encodeBtn.setOnClickListener(v -> encodeText(outEdt, v));
        decodeBtn.setOnClickListener(v -> decodeText(outEdt, v));
    }
}
