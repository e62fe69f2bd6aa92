/*
 * A text-input bottom sheet built on ActionDialog: it inserts the dialog_input layout and wires
 * that layout's own confirm button to an InputListener. The listener receives the entered text and
 * the dialog then dismisses. The title setters are overridden so chained calls return InputDialog.
 * show() expands the sheet to full height and then, after a short delay, focuses the field and
 * asks for the soft keyboard.
 */
package com.Belnofen.WoodenLetter.dialog;

import android.app.Activity;
import android.content.Context;
import android.support.design.button.MaterialButton;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.song.woodbox.R;

public class InputDialog extends ActionDialog {
    private TextInputLayout inputLayout;
    private EditText inputView;
    private MaterialButton confirmButton;
    private Activity hostActivity;

    public InputDialog(Activity context) {
        super(context);
        // The input layout goes in at child index 2 of the action layout, so the finds below
        // search the combined contentView.
        setCustomView(R.layout.dialog_input);
        inputView = contentView.findViewById(R.id.input_edt);
        // titleView is looked up again after the insert, so it points to the first view with that
        // id in the combined tree.
        titleView = contentView.findViewById(R.id.title_tvw);
        confirmButton = contentView.findViewById(R.id.complete_btn);
        inputLayout = contentView.findViewById(R.id.input_ly);
        this.hostActivity = context;
    }

    /**
     * The raw text is passed as is, possibly empty, and the dialog dismisses after the listener
     * returns.
     */
    private void onCompleteClicked(InputListener inputListener, View v) {
        inputListener.onClick(this.inputView.getText().toString());
        dismiss();
    }

    private void showKeyboard() {
        inputView.setFocusable(true);
        inputView.setFocusableInTouchMode(true);
        inputView.requestFocus();
        inputView.findFocus();
        // Focusing the decor view right after the field moves focus away from the field. The
        // keyboard request below still names the field explicitly.
        final View decorView = getWindow().getDecorView();
        decorView.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(inputView, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * This overload uses complete_btn from the input layout, not ActionDialog's positive_btn, so
     * the action button bar stays untouched.
     */
    public InputDialog setPositiveButton(int stringRes, InputListener inputListener) {
        this.confirmButton.setText(stringRes);
        confirmButton.setOnClickListener(view -> onCompleteClicked(inputListener, view));
        return this;
    }

    @Override
    public ActionDialog setTitleString(String title) {
        return setTitleText(title);
    }

    public InputDialog setSingleLine(boolean singleLine) {
        inputView.setSingleLine(singleLine);
        return this;
    }

    @Override
    public ActionDialog setTitleRes(int titleRes) {
        return setTitleByRes(titleRes);
    }

    public InputDialog setInputText(String text) {
        inputView.setText(text);
        // Moves the cursor to the end of the text just set, for example to position 5 for "hello".
        inputView.setSelection(this.inputView.getText().length());
        return this;
    }

    public InputDialog setHint(String hint) {
        inputLayout.setHint(hint);
        return this;
    }

    public InputDialog setTitleText(String title) {
        super.setTitleString(title);
        return this;
    }

    public InputDialog setInputType(int inputFlag) {
        inputView.setInputType(inputFlag);
        return this;
    }

    public InputDialog setTitleByRes(int titleResId) {
        super.setTitleRes(titleResId);
        return this;
    }

    public InputDialog setHintRes(int hintId) {
        return setHint(hostActivity.getString(hintId));
    }

    @Override
    public void show() {
        super.show();
        // Full height is applied after super.show, once the sheet exists. The keyboard request is
        // posted 10 ms later so that it runs after the window is attached.
        setFullHeight();
        contentView.postDelayed(() -> showKeyboard(), 10);
    }

    public interface InputListener {
        void onClick(String inputText);
    }
}
