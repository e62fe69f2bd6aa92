/*
 * Lets the user build an ordered grid of images and stitch them into one picture. Images come from
 * the Matisse picker through resultCallback and are appended to imageAdapter. Drag-and-drop
 * reorders them, and that order is the stitching order. An adapter change listener keeps the FAB,
 * the hint button and the add/clear menu items in step with whether the list is empty, with
 * hasItems recording that state. The FAB either opens the picker or, once images exist, opens a
 * settings dialog that is built once and reused. Its generate button starts an ImageSpliceTask
 * with the chosen mode, colour depth and line options.
 */
package com.Belnofen.WoodenLetter.program.splice;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.button.MaterialButton;
import android.support.design.chip.ChipGroup;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.DataAdapter;
import com.Belnofen.WoodenLetter.adapter.GridImageAdapter;
import com.Belnofen.WoodenLetter.dialog.ContainerDialog;
import com.Belnofen.WoodenLetter.feature.ListReorderAdapter;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.Belnofen.WoodenLetter.view.ItemDragCallback;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;

import java.lang.reflect.Field;
import java.util.List;

public class ImageSpliceActivity extends BaseActivity {
    private BaseActivity hostActivity;
    private GridImageAdapter imageAdapter;
    private ContainerDialog settingsDialog;
    private MenuItem addMenuItem;
    private MenuItem clearMenuItem;
    /**
     * Mirrors whether imageAdapter holds any items. updateFabState sets it, and onFabClick and
     * handleActivityResult read it.
     */
    private boolean hasItems;
    private FloatingActionButton fab;
    private PerfectButton hintButton;
    /**
     * Height in pixels of the strip taken from each later image in line mode. It is changed only
     * through the number picker, which keeps it within 30–240.
     */
    private int lineHeight = 150;
    private BaseActivity.ActivityResultListener resultCallback;

    /**
     * A cancelled pick or an empty result intent changes nothing. When the list was empty before
     * the pick, the FAB and menu are refreshed here so they leave their empty-state look.
     */
    private void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        List<String> paths = Matisse.obtainPathResult(data);
        imageAdapter.addAll(paths);
        if (!hasItems) {
            updateFabState();
            updateMenuVisibility();
        }
    }

    private void clearList(DialogInterface dialog, int which) {
        imageAdapter.clear();
    }

    private void startSplice(AppCompatCheckBox highColorChk, ChipGroup modeGroup, AppCompatCheckBox rmBorderChk, View view) {
        // A checked high-colour box gives ARGB_8888; otherwise RGB_565 is used, which takes half
        // the memory per pixel but has no alpha.
        Bitmap.Config config = highColorChk.isChecked() ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        int spliceMode;
        // The mode numbers 0, 1 and 2 must match the switch in ImageSpliceTask.doInBackground:
        // vertical, horizontal, and line.
        switch (modeGroup.getCheckedChipId()) {
            case R.id.vertChip:
                spliceMode = 0;
                new ImageSpliceTask(hostActivity, spliceMode, config).execute(imageAdapter.getItems());
                break;
            case R.id.horzChip:
                spliceMode = 1;
                new ImageSpliceTask(hostActivity, spliceMode, config).execute(imageAdapter.getItems());
                break;
            case R.id.lineChip:
                spliceMode = 2;
                // Only line mode passes options; the keys "line_height" and "rm_bor" are the ones
                // the task reads. The other modes leave the task's default empty Bundle, so rm_bor
                // is false there.
                Bundle arguments = new Bundle();
                arguments.putInt("line_height", lineHeight);
                arguments.putBoolean("rm_bor", rmBorderChk.isChecked());
                new ImageSpliceTask(hostActivity, spliceMode, config)
                        .setOptions(arguments)
                        .execute(imageAdapter.getItems());
                break;
            default:
                // With no chip checked, no task starts and the dialog stays open.
                return;
        }
        // Hide rather than dismiss, so the reused dialog keeps its chip and checkbox state for the
        // next run.
        settingsDialog.hide();
    }

    private void onLineSizeClick(View view) {
        final NumberPicker heightPicker = new NumberPicker(hostActivity);
        heightPicker.setMinValue(30);
        heightPicker.setMaxValue(240);
        // The picker opens on the current lineHeight, 150 the first time.
        heightPicker.setValue(lineHeight);
        new AlertDialog.Builder(hostActivity)
                .setTitle(R.string.set_line_height)
                .setView(heightPicker)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> saveLineHeight(heightPicker, dialog, which))
                .show();
        // The picker's parent is read after show(), by which time it sits inside the dialog's
        // layout. The 48dp side padding narrows it within the dialog.
        int pad = ScreenUtil.dp2px(hostActivity, 48f);
        ViewGroup viewGroup = (ViewGroup) heightPicker.getParent();
        viewGroup.setPadding(pad, 0, pad, 0);
        setDividerDrawable(heightPicker);
    }

    // swaps the picker's private divider drawable via reflection
    private void setDividerDrawable(NumberPicker heightPicker) {
        Field[] pickerFields = NumberPicker.class.getDeclaredFields();
        // Stops after the first field with that name. If no such field exists, the picker keeps
        // its own divider.
        for (Field pf : pickerFields) {
            if (pf.getName().equals("mSelectionDivider")) {
                pf.setAccessible(true);
                try {
                    pf.set(heightPicker, getDrawable(R.drawable.list_divider));
                } catch (IllegalArgumentException | Resources.NotFoundException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                break;
            }
        }
    }

    /**
     * Runs only on OK; cancelling the dialog keeps the previous lineHeight.
     */
    private void saveLineHeight(NumberPicker heightPicker, DialogInterface dialog, int which) {
        lineHeight = heightPicker.getValue();
    }

    /**
     * The height setting and the border checkbox apply only to line mode. The text view is removed
     * from the layout (GONE) while the checkbox keeps its space (INVISIBLE), so the dialog layout
     * shifts only by the text row.
     */
    private static void updateLineOptions(TextView lineSizeTvw, AppCompatCheckBox rmBoxChk, ChipGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.lineChip:
                lineSizeTvw.setVisibility(View.VISIBLE);
                rmBoxChk.setVisibility(View.VISIBLE);
                break;
            default:
                lineSizeTvw.setVisibility(View.GONE);
                rmBoxChk.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returning true consumes the menu click. The list is cleared only when OK is pressed.
     */
    private boolean confirmClear(MenuItem item) {
        new AlertDialog.Builder(hostActivity)
                .setTitle(R.string.prompt)
                .setMessage(R.string.confirm_clear_list)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> clearList(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    /**
     * The hint button does exactly what the FAB does.
     */
    private void onHintClick(View ignored) {
        fab.performClick();
    }

    private boolean openImagePicker(MenuItem item) {
        AppUtil.pickImages(hostActivity, 18, resultCallback);
        return true;
    }

    /**
     * One button with two roles: with an empty list it opens the picker, otherwise it opens the
     * splice settings.
     */
    private void onFabClick(View view) {
        if (!hasItems) {
            AppUtil.pickImages(hostActivity, 18, resultCallback);
        } else {
            showSettingsDialog();
        }
    }

    /**
     * Sets hasItems along with the visuals: empty shows the hint, the theme colour and the add
     * icon, while non-empty shows the accent colour and the done icon.
     */
    private void updateFabState() {
        if (imageAdapter.getItemCount() == 0) {
            hintButton.setVisibility(View.VISIBLE);
            fab.setBackgroundTintList(AppUtil.toColorStateList(ColorUtils.getThemeColor(hostActivity)));
            fab.setImageResource(R.drawable.ic_playlist_add_white_24dp);
            hasItems = false;
        } else {
            hintButton.setVisibility(View.GONE);
            fab.setBackgroundTintList(AppUtil.toColorStateList(ColorUtils.getAccentColor(hostActivity)));
            fab.setImageResource(R.drawable.ic_done_white_24dp);
            hasItems = true;
        }
    }

    private void updateMenuVisibility() {
        if (imageAdapter.getItemCount() == 0) {
            addMenuItem.setVisible(false);
            clearMenuItem.setVisible(false);
        } else {
            addMenuItem.setVisible(true);
            clearMenuItem.setVisible(true);
        }
    }

    @Override
    protected void initData() {
        // The dialogs, the picker and the tasks below all use hostActivity, so they depend on this
        // assignment having happened.
        hostActivity = this;
    }

    /**
     * The dialog is built and wired only on first use; later calls just show it again, so
     * listeners are never attached twice.
     */
    public void showSettingsDialog() {
        if (settingsDialog != null) {
            settingsDialog.show();
            return;
        }
        settingsDialog = new ContainerDialog(hostActivity);
        settingsDialog
                .setIconRes(R.drawable.ic_settings_gay_24dp)
                .setTitleRes(R.string.splice_settings)
                .addContentLayout(R.layout.dialog_image_splice)
                .enableHideOnDismiss()
                .show();

        AppCompatCheckBox highColorChk = settingsDialog.findViewById(R.id.checkbox);
        AppCompatCheckBox rmBoxChk = settingsDialog.findViewById(R.id.rm_box_chk);
        MaterialButton generateBtn = settingsDialog.findViewById(R.id.generateBtn);
        TextView lineSizeTvw = settingsDialog.findViewById(R.id.line_size_tvw);
        ChipGroup modeGroup = settingsDialog.findViewById(R.id.chip_group);

        // The default chip is checked before the listener is attached, so this first check does
        // not run updateLineOptions.
        modeGroup.check(R.id.horzChip);
        modeGroup.setOnCheckedChangeListener((group, checkedId) -> {
            updateLineOptions(lineSizeTvw, rmBoxChk, group, checkedId);
        });

        lineSizeTvw.setOnClickListener(this::onLineSizeClick);
        generateBtn.setOnClickListener(v -> startSplice(highColorChk, modeGroup, rmBoxChk, v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splice_image);
        RecyclerView list = findViewById(R.id.recycler_view);
        setSupportActionBar(findViewById(R.id.toolbar));
        // The adapter's 3 matches the GridLayoutManager span of 3 below.
        imageAdapter = new GridImageAdapter(this, 3);
        hintButton = findViewById(R.id.hint);
        list.setLayoutManager(new GridLayoutManager(this, 3));
        list.setAdapter(imageAdapter);
        fab = findViewById(R.id.fab);
        // Must be set before any picker launch, because both openImagePicker and onFabClick pass
        // it along.
        resultCallback = (requestCode, resultCode, data) -> handleActivityResult(requestCode, resultCode, data);
        fab.setOnClickListener(this::onFabClick);
        hintButton.setOnClickListener(this::onHintClick);
        // Fires on adapter changes such as adding, clearing or reordering, and keeps the FAB and
        // menu in step with the item count.
        imageAdapter.setListener(new DataAdapter.ChangeListener() {
            @Override
            public void onChanged(DataAdapter adapter) {
                updateFabState();
                updateMenuVisibility();
            }
        });

        DefaultItemAnimator customAnimator = new DefaultItemAnimator();
        customAnimator.setAddDuration(360);
        customAnimator.setRemoveDuration(360);
        list.setItemAnimator(customAnimator);
        // Selection is turned off, so items are dragged to reorder rather than selected; the
        // ListReorderAdapter wraps imageAdapter for the drag callback.
        imageAdapter.setSelectionEnabled(false);
        ItemDragCallback dragCallback = new ItemDragCallback(new ListReorderAdapter(imageAdapter));
        new ItemTouchHelper(dragCallback).attachToRecyclerView(list);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_splice, menu);
        // The menu item fields are assigned only here, and updateMenuVisibility depends on them.
        addMenuItem = menu.findItem(R.id.action_add);
        addMenuItem.setOnMenuItemClickListener(this::openImagePicker);
        clearMenuItem = menu.findItem(R.id.action_clear);
        clearMenuItem.setOnMenuItemClickListener(this::confirmClear);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Hide-on-dismiss is turned off first, so this dismiss really closes the reused dialog
        // instead of just hiding it.
        if (settingsDialog != null) {
            settingsDialog.disableHideOnDismiss();
            settingsDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves selection mode, if it is active, before it can close the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && imageAdapter.isSelectionMode()) {
            imageAdapter.endSelection();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu items use their own click listeners from onCreateOptionsMenu, so nothing extra
        // is handled here.
        return super.onOptionsItemSelected(item);
    }
}
