/*
 * Shows the app's settings on a PreferenceActivity, with an AppCompat toolbar attached through an
 * AppCompatDelegate. Each lifecycle step and setContentView is forwarded to that delegate.
 * Preferences loaded from XML get handlers by key: clearing cache, opening About, changing
 * language or theme, and a dialog for picking the launcher icon. A language change restarts the
 * main activity in a fresh task after saving the new value.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.LetterActivity;
import com.Belnofen.WoodenLetter.adapter.GenericAdapter;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.feature.LocaleWrapper;
import com.Belnofen.WoodenLetter.feature.PairListBuilder;
import com.Belnofen.WoodenLetter.settings.LauncherIconSwitcher;
import com.Belnofen.WoodenLetter.settings.ThemeManager;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.Belnofen.WoodenLetter.util.ValueMap;
import com.litesuits.common.io.FileUtils;
import com.song.woodbox.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class SettingsActivity extends PreferenceActivity {
    private AppCompatDelegate toolbarDelegate;

    /**
     * Created lazily so every lifecycle forward, including those that run before setContentView,
     * uses the same delegate.
     */
    private AppCompatDelegate getToolbarDelegate() {
        if (toolbarDelegate == null) {
            toolbarDelegate = AppCompatDelegate.create(this, null);
        }
        return toolbarDelegate;
    }

    private void setupToolbar(Toolbar toolbar) {
        getToolbarDelegate().setSupportActionBar(toolbar);
    }

    private void onCloseClicked(View view) {
        finish();
    }

    private void onLanguageChanged(Object language) {
        runOnUiThread(() -> {
            applyLanguage(language);
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so the saved locale applies before any resources load.
        super.attachBaseContext(new LocaleWrapper(base).getContext());
    }

    private boolean openAbout(Preference preference) {
        Intent intent= new Intent();
        intent.setClass(this, AboutActivity.class);
        startActivity(intent);
        // Returns false, so the click is not marked as handled and the default preference handling
        // still runs.
        return false;
    }

    private boolean onThemeChanged(Preference preference, Object value) {
            // Returning true lets the new theme value be saved, and closing the screen means it is
            // rebuilt with that theme when reopened.
            this.finish();
        return true;
    }

    private void applyLanguage(Object language) {
        // CLEAR_TASK with NEW_TASK drops every existing activity, so all screens are rebuilt under
        // the new locale.
        Intent intent = LetterActivity.createIntent().setFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TASK |
                        Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The value is also written here as a string before this screen finishes. apply() writes
        // asynchronously.
        sp.edit()
                .putString("language", String.valueOf(language))
                .apply();
        this.finish();
    }

    private boolean clearCache(Preference preference) {
        try {
            // Removes both the temp directory and the download directory. If either throws
            // IOException, the error toast is shown instead of the success toast.
            FileUtils.deleteDirectory(new File(FileHelper.getTmpPath("")));
            FileUtils.deleteDirectory(FileHelper.getDownloadDir());
            Toast.makeText(this, R.string.clear_ok, Toast.LENGTH_SHORT).show();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
        }
        return false;
    }

    private boolean onLanguageSelected(Preference preference, Object newValue) {
        // Hops to a new thread, which then posts back to the UI thread. Returning true lets the
        // preference store the new value.
        new Thread(() ->  onLanguageChanged(newValue)).start();
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and the delegate's view factory must be set before super.onCreate inflates
        // anything, or AppCompat widgets would not be used.
        ThemeManager.getInstance().applyAppCompatTheme(this);
        this.getToolbarDelegate().installViewFactory();
        this.getToolbarDelegate().onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);

        addPreferencesFromResource(R.xml.settings);
        toolbar.setNavigationOnClickListener(this::onCloseClicked);
        findPreference("clear_cache").setOnPreferenceClickListener(this::clearCache);
        findPreference("about").setOnPreferenceClickListener(this::openAbout);
        findPreference("language").setOnPreferenceChangeListener(this::onLanguageSelected);
        findPreference("change_icon").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {

            // Set before the dialog is shown, so it is always non-null when an item click
            // dismisses it.
            ActionDialog iconDialog;

            @Override
            public boolean onPreferenceClick(Preference preference) {

                ThemeManager.getInstance().applyTheme(SettingsActivity.this);

                RecyclerView recyclerView = new RecyclerView(SettingsActivity.this);
                findViewById(R.id.simple_list_item_primary_tvw);
                PairListBuilder<String, Object> list = new PairListBuilder<>();
                list.setKeys("text", "icon", "code");
                // Each entry holds a label, a preview drawable and the icon code given to
                // LauncherIconSwitcher. Codes are 1, 2, 5, 6 and 7.
                list.addValues("v1 - 自绘", R.drawable.ic_launcher_v1, 1)
                        .addValues("v2 - by RiverStone", R.drawable.ic_launcher_v2, 2)
                        .addValues("v5 - by MapleGray", R.drawable.ic_launcher_v5, 5)
                        .addValues("v6 - by MapleGray", R.drawable.ic_launcher_v6, 6)
                        .addValues("v7 -by NovaPine", R.drawable.ic_launcher, 7);
                GenericAdapter<ValueMap> adapter = new GenericAdapter(SettingsActivity.this, list.getRows(), R.layout.list_item_icon_change) {
                    public void bindItem(GenericHolder holder, int position) {
                        ValueMap map = (ValueMap) items.get(position);
                        holder.setText(R.id.simple_list_item_primary_tvw, map.getString("text"));
                        holder.setImageResource(R.id.list_item_simple_icon_ivw, map.getInt("icon"));
                        RadioButton radio = (RadioButton) holder.findView(R.id.radio);
                        // Only the entry whose code matches the current launcher icon shows as
                        // checked.
                        radio.setChecked(map.getInt("code") == LauncherIconSwitcher.getIcon());
                    }
                };
                adapter.setListener(new GenericAdapter.ItemClickListener() {
                    @Override
                    public void onItemClick(GenericAdapter ad, List data, View item, int position) {
                        int code = ((ValueMap) data.get(position)).getInt("code");
                        // Switches the icon right away and closes the picker. The list is not
                        // redrawn.
                        LauncherIconSwitcher.setIcon(SettingsActivity.this, code);
                        iconDialog.dismiss();
                    }

                    @Override
                    public void onItemLongClick(GenericAdapter ad, List data, View item, int position) {

                    }
                });
                recyclerView.setLayoutManager(new GridLayoutManager(SettingsActivity.this, 2));
                recyclerView.setAdapter(adapter);
                int padding = ScreenUtil.dp2px(SettingsActivity.this, 12f);
                // Sides get 12dp and the bottom gets 1.5 times that. If 12dp is 36px, for example,
                // the bottom is 36 + 18 = 54px.
                recyclerView.setPadding(padding, 0, padding, padding + padding / 2);
                iconDialog = new ActionDialog(SettingsActivity.this).addCustomView(recyclerView);
                iconDialog.setTitleRes(R.string.change_icon);
                iconDialog.show();
                return false;
            }
        });
        findPreference("theme").setOnPreferenceChangeListener(this::onThemeChanged);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Each delegate call mirrors the activity callback around it, which the delegate needs for
        // its toolbar and action bar.
        this.getToolbarDelegate().onPostCreate(savedInstanceState);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        this.getToolbarDelegate().onPostResume();
    }


    @Override
    protected void onStop() {
        super.onStop();
        this.getToolbarDelegate().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.getToolbarDelegate().onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
       // The layout is set on both the activity and the delegate, so the delegate can find the
       // toolbar.
       this.getToolbarDelegate().setContentView(layoutResID);
    }



}
