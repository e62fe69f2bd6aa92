package com.Belnofen.WoodenLetter.program.tran;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.HttpRequester;
import com.song.woodbox.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;

import okhttp3.ResponseBody;

/**
 * Translates the text into the chosen language through the app's API: "translate" takes the
 * "text" and the target language's code as "to", and answers {"result": translation}.
 */
public class TranActivity extends BaseActivity {
    private EditText inputEdit;
    private Spinner languageSpinner;
    private TextView resultView;
    private View progressBar;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_tran);
        setSupportActionBar(findViewById(R.id.toolbar));
        inputEdit = findViewById(R.id.input_edit);
        languageSpinner = findViewById(R.id.language_spinner);
        resultView = findViewById(R.id.result_tvw);
        progressBar = findViewById(R.id.progress_bar);
        findViewById(R.id.translate_btn).setOnClickListener(this::onTranslateClick);
        findViewById(R.id.copy_btn).setOnClickListener(this::onCopyClick);
    }

    private void onTranslateClick(View view) {
        String text = inputEdit.getText().toString();
        if (text.trim().isEmpty()) {
            showSnackbarRes(R.string.please_input_text);
            return;
        }
        // The codes array lists the languages in the spinner's order.
        String to = getStringArrayRes(R.array.tran_language_codes)[languageSpinner.getSelectedItemPosition()];
        progressBar.setVisibility(View.VISIBLE);
        new Thread(() -> translate(text, to)).start();
    }

    /**
     * Runs on a worker thread. A failed request or a reply without "result" shows the failure.
     */
    private void translate(String text, String to) {
        String result = null;
        ResponseBody body = new HttpRequester(this)
                .setApiPath("translate")
                .addParam("text", text)
                .addParam("to", to)
                .executeSync();
        try {
            if (body != null)
                result = new JSONObject(body.string()).getString("result");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        String translation = result;
        runOnUiThread(() -> showResult(translation));
    }

    private void showResult(String translation) {
        progressBar.setVisibility(View.GONE);
        if (translation == null) {
            showSnackbarRes(R.string.translate_failed);
            return;
        }
        resultView.setText(translation);
    }

    private void onCopyClick(View view) {
        AppUtil.copyToClipboard(resultView.getText().toString());
        showToastRes(R.string.copy_completed);
    }
}
