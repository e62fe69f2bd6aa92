/*
 * Draws a random whole number between two typed bounds, both included, and shows it; after the
 * first draw the button's label changes to the rand_next text.
 */
package com.Belnofen.WoodenLetter.program;

import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.litesuits.common.utils.RandomUtil;
import com.song.woodbox.R;

import java.math.BigInteger;

public class RandomNumberActivity extends BaseActivity {
    private static void computeRandom(AppCompatEditText rangeMinEdit, AppCompatEditText rangeMaxEdit, AppCompatTextView resultView, AppCompatButton randomButton, View view) {
        // If either bound is empty, a 1.5-second snackbar asks for values and nothing is drawn.
        if (rangeMaxEdit.getText().toString().isEmpty() | rangeMinEdit.getText().toString().isEmpty()) {
            Snackbar.make(rangeMaxEdit, R.string.value_empty_hint, 1500).show();
            return;
        }
        BigInteger left = BigInteger.valueOf(Long.parseLong(rangeMinEdit.getText().toString()));
        // upper bound is exclusive, so the maximum itself can be drawn
        BigInteger right = BigInteger.valueOf(Long.parseLong(rangeMaxEdit.getText().toString()) + 1);
        // With 1 and 6 entered, the call gets 1 and 7 and returns one of 1 to 6.
        resultView.setText(String.valueOf(RandomUtil.getRandom(left.intValue(), right.intValue())));
        randomButton.setText(R.string.rand_next);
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
        setContentView(R.layout.activity_random);
        AppCompatButton randomButton = findViewById(R.id.randomBtn);
        AppCompatEditText rangeMinEdit = findViewById(R.id.randomMinEdtTxt);
        AppCompatEditText rangeMaxEdit = findViewById(R.id.randomMaxEdtTxt);
        AppCompatTextView resultView = findViewById(R.id.randomRstTvw);
        // The lambda captures the views and passes them in, so computeRandom can stay static and
        // keep no fields.
        randomButton.setOnClickListener((v) -> computeRandom(rangeMinEdit, rangeMaxEdit, resultView, randomButton, v));
    }
}
