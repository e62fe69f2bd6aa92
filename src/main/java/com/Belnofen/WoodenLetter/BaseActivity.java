/*
 * Base class for the app's screens. It swaps in the context that LocaleWrapper builds and runs
 * ThemeManager. From onCreate it then calls the initView and initData hooks, in that order. It
 * offers one progress dialog at a time, snackbars on the content view, toasts, and typed reads and
 * writes to a private preferences file named "data" that all instances share. onActivityResult
 * goes to the listener registered for the request code, or else to every general listener.
 * Toolbars passed to setSupportActionBar get an up arrow that finishes the screen, except in
 * LetterActivity.
 */
package com.Belnofen.WoodenLetter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.feature.LocaleWrapper;
import com.Belnofen.WoodenLetter.settings.ThemeManager;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {
    /**
     * Looked up once, when the class is loaded, and shared by every subclass instance, so all
     * screens read and write the same "data" file.
     */
    private static SharedPreferences preferences = getDataPreferences();
    protected BaseActivity activity = this;
    /**
     * Non-null only while a dialog from showProgressDialog is open; this is what limits a screen
     * to one dialog.
     */
    private ProgressDialog progressDialog;
    private ViewGroup rootView;
    private ArrayList<ActivityResultListener> resultListeners;
    /**
     * One listener per request code; registering again for the same code replaces the earlier
     * listener.
     */
    private HashMap<Integer, ActivityResultListener> requestListeners;

    public static SharedPreferences getDataPreferences() {
        return AppUtil.getAppContext().getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * apply() updates the in-memory values at once, so loadInt sees the new value immediately
     * while the disk write happens in the background.
     */
    public static void saveInt(String key, final int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /**
     * Joins the arguments with newlines and no trailing newline. For ("a", 1) the first pass sees
     * count 1 against length 2 and appends "a\n". The second sees 2 == 2 and appends "1", logging
     * "a\n1". A null argument prints as "null".
     */
    public static void logDebug(Object... logStr) {
        StringBuffer stringBuffer = new StringBuffer();
        int count = 1;
        for (Object o : logStr)
            stringBuffer.append(String.valueOf(o) + (logStr.length == 1 ? "" : count++ == logStr.length ? "" : "\n"));
        Log.d("wtr", stringBuffer.toString());
    }

    public static int loadInt(String key, int value) {
        return preferences.getInt(key, value);
    }

    public void showProgressDialog(int messageResId) {
        showProgressDialog(getString(messageResId));
    }

    public void addResultListener(int requestCode, ActivityResultListener listener) {
        requestListeners.put(requestCode, listener);
    }

    /**
     * Extra strings are appended in order directly after the resource text, with no separator.
     */
    public void showSnackbar(int id, String... strings) {
        String endStr = "";
        for (String str : strings)
            endStr += str;
        Snackbar.make(rootView, getString(id) + endStr, Snackbar.LENGTH_LONG).show();
    }

    public void addResultListener(ActivityResultListener listener) {
        // A listener already present (by equals) is not added again, so it is not called twice for
        // one result.
        if (!resultListeners.contains(listener))
            resultListeners.add(listener);
    }

    public void openActivity(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void showToast(Object object) {
        Toast.makeText(activity, String.valueOf(object), Toast.LENGTH_SHORT).show();
    }

    /**
     * While a dialog is open, further calls are ignored, message included; updateProgressMessage
     * is the way to change its text.
     */
    public void showProgressDialog(String message) {
        if (progressDialog != null)
            return;
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(null);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    public void saveString(String key, final String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveBoolean(String key, final boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Replaces the base context before any resources are read, so getString and layout
        // inflation in every subclass go through the wrapped context.
        super.attachBaseContext(new LocaleWrapper(newBase).getContext());
    }

    public String loadString(String key, String value) {
        return preferences.getString(key, value);
    }

    /**
     * Clearing the field even when nothing was shown lets the next showProgressDialog create a
     * fresh dialog.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null)
            progressDialog.dismiss();
        progressDialog = null;
    }

    public void hideProgressAndShowMessage(int strId) {
        dismissProgressDialog();
        showSnackbarRes(strId);
    }

    public void updateProgressMessage(String s) {
        if (progressDialog != null)
            progressDialog.setMessage(s);
    }

    public boolean loadBoolean(String key, boolean value) {
        return preferences.getBoolean(key, value);
    }

    protected void initView() {
    }

    /**
     * Toast.makeText throws when the id is not a string resource; the raw number is then shown
     * instead.
     */
    public void showToastRes(int id) {
        try {
            Toast.makeText(activity, id, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(activity, String.valueOf(id), Toast.LENGTH_SHORT).show();
        }
    }

    public void showSnackbar(String info) {
        Snackbar.make(rootView, info, 2000).show();
    }

    public void showSnackbar(String info, int length) {
        Snackbar.make(rootView, info, length).show();
    }

    public File getAppFile(String dirname) {
        return FileHelper.getOrCreateDir(dirname);
    }

    protected void initData() {
    }

    public void showSnackbarRes(int id) {
        Snackbar.make(rootView, getString(id), 2000).show();
    }

    public int getStringResId(String key) {
        return getResources().getIdentifier(key, "string", getPackageName());
    }

    public ViewGroup getRootView() {
        return rootView;
    }

    public String[] getStringArrayRes(int arrayResId) {
        return getResources().getStringArray(arrayResId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A listener for the request code takes the result alone; the general listeners are called
        // only when no listener is registered for that code.
        if (requestListeners.get(requestCode) != null)
            requestListeners.get(requestCode).onActivityResult(requestCode, resultCode, data);
        else
            for (ActivityResultListener listener : resultListeners)
                listener.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An instance merely brought to the front closes itself
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }
        // ThemeManager runs before initView, where subclasses inflate their layouts, and both
        // listener collections exist before the hooks run, so the hooks can already register
        // result listeners.
        ThemeManager.getInstance().applyTheme(this);
        resultListeners = new ArrayList<>();
        requestListeners = new HashMap<>();
        rootView = findViewById(android.R.id.content);
        initView();
        initData();
    }

    @Override
    public void setSupportActionBar(Toolbar toolbar) {
        super.setSupportActionBar(toolbar);
        if (!(this instanceof LetterActivity) && toolbar != null) {
            CharSequence title = toolbar.getTitle();
            getSupportActionBar().setTitle(title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            if (toolbar != null)
                toolbar.setNavigationOnClickListener(v -> onBackClicked(v));
        }
    }

    public interface ActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
