/*
 * Converts a non-negative whole number typed on an on-screen keypad between binary, octal, decimal
 * and hexadecimal. Four buttons choose the input base. Choosing one stores it in radix, rebinds
 * the keypad so that only digits valid in that base stay enabled, and clears the input. Every
 * change to the input text runs the text watcher. The watcher either blanks the four outputs and
 * shows the zero hint, or parses the whole input with BigInteger in the current base and writes it
 * out in all four bases. Tapping any output copies its text to the clipboard.
 */
package com.Belnofen.WoodenLetter.program;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.GenericAdapter;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.song.woodbox.R;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

public class DecimalActivity extends BaseActivity {

    private MaterialButton binButton;
    private MaterialButton decButton;
    private MaterialButton octButton;
    private MaterialButton hexButton;
    private TextView binView;
    private TextView octView;
    private TextView decView;
    private TextView hexView;
    private TextView inputView;
    private TextView zeroHintView;
    /**
     * Starts in decimal. onBindViewHolder reads this on every bind to choose the enabled keys, so it
     * must change before the adapter is notified.
     */
    private Radix radix = Radix.DEC;
    private RecyclerView keyboardRecycler;
    /**
     * Created in setupKeyboard and attached to keyboardRecycler in onCreate. onBindViewHolder in
     * this adapter reads radix on each bind.
     */
    private GenericAdapter<String> keyboardAdapter;

    /**
     * Maps each Radix constant to the base that BigInteger expects: BIN 2, OCT 8, DEC 10, HEX 16.
     * The four constants are all handled, so the default branch is not taken for any of them.
     */
    private int toRadixValue(Radix type) {
        switch (type) {
            case DEC:
                return 10;
            case HEX:
                return 16;
            case OCT:
                return 8;
            case BIN:
                return 2;
            default:
                return -1;
        }
    }

    /**
     * Tints the tapped button with the theme colour and the other three with one fixed colour, so
     * exactly one base button looks active. The match is made with equals against the clicked
     * view.
     */
    private void highlightRadixButton(View view) {
        for (MaterialButton mb : new MaterialButton[]{binButton, octButton, hexButton, decButton}) {
            mb.getBackground().setTint(mb.equals(view) ?
                    ColorUtils.getThemeColor(activity) :
                    Color.parseColor("#9E9E9E"));
        }
    }

    /**
     * Order matters: radix must change before notifyDataSetChanged so that the rebinding keys read
     * the new base. Clearing the input then fires the watcher with empty text, which blanks the
     * outputs. Digits typed under the old base are therefore never parsed in the new one; for
     * example, a "9" typed in decimal is never read as octal.
     */
    private void switchRadix(Radix radix, View view) {
        setRadix(radix);
        keyboardAdapter.notifyDataSetChanged();
        highlightRadixButton(view);
        inputView.setText("");
    }

    private void onOctClick(View v) {
        switchRadix(Radix.OCT, v);
    }

    private void setRadix(Radix radix) {
        this.radix = radix;
    }

    private void onHexClick(View v) {
        switchRadix(Radix.HEX, v);
    }

    private void onDecClick(View v) {
        switchRadix(Radix.DEC, v);
    }

    private void onBinClick(View v) {
        switchRadix(Radix.BIN, v);
    }

    /**
     * Parses the full input once per output in the current base and prints it in bases 2, 8, 10
     * and 16. For example, in HEX the input "1F" is 31, shown as 11111, 37, 31 and 1f. BigInteger
     * prints hex letters in lower case and drops leading zeros, so "007" in DEC gives 7
     * everywhere. The watcher calls this only for non-empty text.
     */
    @SuppressLint("SetTextI18n")
    private void convertInput() {
        String input = inputView.getText().toString();
        int source = toRadixValue(radix);

        binView.setText(new BigInteger(input, source).toString(2));
        octView.setText(new BigInteger(input, source).toString(8));
        decView.setText(new BigInteger(input, source).toString(10));
        hexView.setText(new BigInteger(input, source).toString(16));
    }

    /**
     * Builds the 18 key labels and the adapter. It uses keyboardRecycler, which initView assigns,
     * and it must run before onCreate attaches keyboardAdapter.
     */
    private void setupKeyboard() {
        // 5-column grid: the hex letters follow 3, 6 and 9
        List<String> table = new ArrayList<>();
        for (int i = 1; i <= 9; i++) {
            table.add(String.valueOf(i));
            if (i == 3) {
                table.add("A");
                table.add("B");
            } else if (i == 6) {
                table.add("C");
                table.add("D");
            } else if (i == 9) {
                table.add("E");
                table.add("F");
            }
        }
        table.add("0");
        table.add("CLR");
        table.add("DEL");
        keyboardRecycler.setLayoutManager(new GridLayoutManager(activity, 5));
        keyboardAdapter = new GenericAdapter<String>(activity, table, R.layout.list_item_keyboard) {
            private void setKeyEnabled(TextView textView) {
                textView.setAlpha(1f);
                textView.setEnabled(true);
            }

            private void setKeyDisabled(TextView val) {
                val.setAlpha(0.3f);
                val.setEnabled(false);
            }

            public void onBindViewHolder(GenericHolder genericHolder, int i) {
                TextView val = genericHolder.findView(R.id.num_tvw);
                String item = items.get(i);
                val.setText(item);
                val.setTextColor(items.get(i).equals("DEL") || items.get(i).equals("CLR") ?
                        ColorUtils.getThemeColor(activity) : Color.BLACK);

                // Disable the digit keys that are invalid in the current radix
                switch (radix) {
                    // HEX accepts all sixteen digits, so every key ends up enabled.
                    case HEX:
                        break;
                    // In BIN only 0 and 1 stay usable, and every other single-character key is
                    // dimmed. CLR and DEL are longer than one character, so they are not dimmed,
                    // but they return before setKeyEnabled.
                    case BIN:
                        if (!item.equals("0") && !item.equals("1")) {
                            if (item.length() == 1) {
                                setKeyDisabled(val);
                            }
                            return;
                        }
                        break;
                    // In DEC the letters A to F are the only single-letter labels, so they are the
                    // keys disabled. CLR and DEL fail the one-letter pattern.
                    case DEC:
                        if (item.matches("[a-zA-Z]") && item.length() == 1) {
                            setKeyDisabled(val);
                            return;
                        }
                        break;
                    // matches needs the whole label to be one of A to F, 8 or 9, so CLR and DEL
                    // never match and stay enabled.
                    case OCT:
                        if (item.matches("[A-F8-9]")) {
                            setKeyDisabled(val);
                            return;
                        }
                        break;
                    default:
                        return;
                }
                setKeyEnabled(val);
            }
        };
    }

    /**
     * Runs full screen and looks up only the keypad list; the other views are found in onCreate.
     */
    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_decimal);
        keyboardRecycler = findViewById(R.id.keyboard_recycler_vw);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setupKeyboard must come before setAdapter, because keyboardAdapter is still null until
        // it runs.
        setupKeyboard();
        zeroHintView = findViewById(R.id.default_zero_tvw);
        keyboardRecycler.setAdapter(keyboardAdapter);
        binView = findViewById(R.id.bin_tvw);
        octView = findViewById(R.id.oct_tvw);
        decView = findViewById(R.id.dec_tvw);
        hexView = findViewById(R.id.hex_tvw);
        binView.setLetterSpacing(0.1F);
        octView.setLetterSpacing(0.1F);
        decView.setLetterSpacing(0.1F);
        hexView.setLetterSpacing(0.1F);
        // Each output gets its own listener, which copies that view's text when it is not empty.
        binView.setOnClickListener(new CopyClickListener());
        octView.setOnClickListener(new CopyClickListener());
        decView.setOnClickListener(new CopyClickListener());
        hexView.setOnClickListener(new CopyClickListener());

        binButton = findViewById(R.id.decimal_bin_btn);
        binButton.setOnClickListener(v -> onBinClick(v));
        decButton = findViewById(R.id.decimal_dec_btn);
        decButton.setOnClickListener(v -> onDecClick(v));
        hexButton = findViewById(R.id.decimal_hex_btn);
        hexButton.setOnClickListener(v -> onHexClick(v));
        octButton = findViewById(R.id.decimal_oct_btn);
        octButton.setOnClickListener(v -> onOctClick(v));
        inputView = findViewById(R.id.input_tvw);
        inputView.setLetterSpacing(0.15F);
        // All conversion is driven from here. Every setText on the input, whether from a key or
        // from switchRadix, lands in onTextChanged.
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (charSequence.length() == 0) {
                    zeroHintView.setVisibility(View.VISIBLE);
                    binView.setText("");
                    octView.setText("");
                    decView.setText("");
                    hexView.setText("");
                } else {
                    zeroHintView.setVisibility(View.GONE);
                    convertInput();
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // CLR empties the input. DEL drops the last character and does nothing on empty input. Any
        // other label is appended, so "1F" followed by DEL gives "1". Each path rewrites the whole
        // text, which makes the watcher recompute the outputs.
        keyboardAdapter.setListener(new GenericAdapter.ItemClickListener<String>() {
            @Override
            public void onItemClick(GenericAdapter adapter, List<String> items, View view, int position) {
                String content = items.get(position);
                if (content.equals("CLR")) {
                    inputView.setText("");
                } else if (content.equals("DEL")) {
                    if (inputView.getText().length() == 0) {
                        return;
                    }
                    inputView.setText(inputView.getText().toString()
                            .substring(0, inputView.getText().length() - 1));
                } else {
                    inputView.setText(inputView.getText() + content);
                }
            }

            @Override
            public void onItemLongClick(GenericAdapter adapter, List<String> items, View view, int position) {
            }
        });
    }

    /**
     * The four bases the converter offers; toRadixValue turns each into its numeric base.
     */
    private enum Radix {
        BIN, OCT, DEC, HEX
    }

    /**
     * Empty outputs are skipped, so no blank text is copied and no toast appears.
     */
    private class CopyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (view instanceof TextView) {
                String res = ((TextView) view).getText().toString();
                if (res.isEmpty()) {
                    return;
                }
                AppUtil.copyToClipboard(res);
                Toast.makeText(activity, R.string.copy_completed, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
