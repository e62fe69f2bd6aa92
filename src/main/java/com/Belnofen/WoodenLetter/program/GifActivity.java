/*
 * Builds an animated GIF from pictures chosen into a grid, and splits a chosen GIF into PNG
 * frames. The fab first opens the image picker under request code 7. Its result fills the grid
 * adapter, switches the fab to a done icon and sets imagesPicked; after that the fab opens a
 * dialog for size and frame delay, whose generate button runs GenerateTask off the UI thread.
 * GenerateTask scales every path from adapter.getItems, encodes the frames, saves the file and
 * reports the path in a snackbar. Menu items are matched by title text and either append more
 * pictures, clear the grid back to its starting state, or pick one GIF under request code 8, whose
 * frames an inner task writes as numbered PNGs. Picker results reach this class through listeners
 * registered with addResultListener right after each picker is launched.
 */
package com.Belnofen.WoodenLetter.program;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.GridImageAdapter;
import com.Belnofen.WoodenLetter.dialog.AppBottomSheetDialog;
import com.Belnofen.WoodenLetter.dialog.HorizontalProgressDialog;
import com.Belnofen.WoodenLetter.feature.ListReorderAdapter;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.view.ItemDragCallback;
import com.Belnofen.WoodenLetter.view.PerfectButton;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.gifencoder.AnimatedGifEncoder;
import com.litesuits.common.io.FileUtils;
import com.litesuits.common.utils.BitmapUtil;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Objects;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class GifActivity extends BaseActivity {

    /**
     * Parent view for the result snackbars of both tasks.
     */
    CoordinatorLayout coordinatorLayout;
    private RecyclerView recyclerView;
    GridImageAdapter adapter;
    /**
     * Set to this in onCreate. Dialogs, pickers and result listeners are created against it, and
     * GenerateClickListener and GenerateTask reach the activity's context through it.
     */
    BaseActivity hostActivity;
    private FloatingActionButton fab;
    private Toolbar toolbar;

    private MenuItem addMenuItem;
    private PerfectButton hintButton;
    /**
     * False until a first pick succeeds, and false again after the grid is cleared. It decides
     * whether the fab picks images or opens the generate dialog.
     */
    private boolean imagesPicked;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_gif);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        fab = findViewById(R.id.fab);
        recyclerView = findViewById(R.id.recycler_view);
        hintButton = findViewById(R.id.hint);
        coordinatorLayout = findViewById(R.id.coordinator);
    }

    @Override
    protected void initData() {
    }

    /**
     * Result of the add menu action. It appends paths and leaves the fab, the hint and
     * imagesPicked as they are.
     */
    private void handleAddResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            List<String> items = Matisse.obtainPathResult(data);
            adapter.addAll(items);
        }
    }

    /**
     * The hint button hands its tap to the fab, so both take the same path in every state.
     */
    private void onHintClick(View v) {
        fab.performClick();
    }
    /**
     * Closes the generate dialog without starting a task.
     */
    private static void dismissDialog(AppBottomSheetDialog dialog, View view) {

        dialog.dismiss();
    }

    /**
     * Result of the first pick. On success it adds the paths, moves the fab to the accent colour
     * and done icon, hides the hint, sets imagesPicked and shows addMenuItem, which
     * onCreateOptionsMenu must already have stored. A cancelled pick changes nothing, so the next
     * fab tap opens the picker again.
     */
    private void handleGifResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            List<String> items = Matisse.obtainPathResult(data);
            adapter.addAll(items);
            fab.setBackgroundTintList(AppUtil.toColorStateList(ColorUtils.getAccentColor(hostActivity)));
            fab.setImageResource(R.drawable.ic_done_white_24dp);
            hintButton.setVisibility(View.GONE);
            imagesPicked = true;
            addMenuItem.setVisible(true);
        }
    }

    /**
     * With nothing selected, or every picked image removed from the grid, opens the picker under
     * request code 7. Otherwise it opens the generate dialog.
     */
    private void onFabClick(View view) {
        if (!hasPickedImages() || adapter.getItemCount() == 0) {
            AppUtil.chooseImage(hostActivity, 7);
            hostActivity.addResultListener(7, (requestCode, resultCode, data) ->
                    handleGifResult(requestCode, resultCode, data));
            return;
        }
        final AppBottomSheetDialog dialog = new AppBottomSheetDialog(hostActivity);
        dialog.setContentView(R.layout.dialog_gif_generate);
        dialog.show();
        dialog.getContentView().setFocusable(true);
        dialog.getContentView().setFocusableInTouchMode(true);
        DiscreteSeekBar seekBar = dialog.findViewById(R.id.seek_bar);
        TextView textView = dialog.findViewById(R.id.delayTvw);
        // The label reads 2000 ms before the bar is touched. After that each progress change
        // rewrites it, and GenerateTask reads the bar's progress as the delay for every frame.
        Objects.requireNonNull(textView).setText("2000 " + hostActivity.getString(R.string.ms));
        assert seekBar != null;
        seekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
            @Override
            public void onStartTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }

            @Override
            public void onProgressChanged(DiscreteSeekBar discreteSeekBar, int i, boolean b) {
                textView.setText(i + " " + hostActivity.getString(R.string.ms));
            }

            @Override
            public void onStopTrackingTouch(DiscreteSeekBar discreteSeekBar) {
            }
        });
        PerfectButton cancelButton = dialog.findViewById(R.id.cancelBtn);
        cancelButton.setOnClickListener(v -> dismissDialog(dialog, v));
        PerfectButton generateButton = dialog.findViewById(R.id.generateMyBtn);
        EditText widthEdit = dialog.findViewById(R.id.widthEdtTxt);
        EditText heightEdit = dialog.findViewById(R.id.heightEdtTxt);
        // Width and height are prefilled from the picture at position 0, so by default every frame
        // is scaled to that picture's size.
        int[] xy = AppUtil.getImageSize(adapter.getItem(0));
        widthEdit.setText(String.valueOf(xy[0]));
        heightEdit.setText(String.valueOf(xy[1]));
        assert generateButton != null;
        // The listener keeps the two fields, the bar and the dialog, and reads their values only
        // when generate is tapped.
        generateButton.setOnClickListener(new GenerateClickListener(this, widthEdit, heightEdit, seekBar, dialog));
    }

    /**
     * Carries the dialog inputs to GenerateTask. progressDialog is assigned in onClick before the
     * task starts, and the task's UI-thread callbacks reach it through this owner.
     */
    static class GenerateClickListener implements View.OnClickListener {
        final GifActivity activity;
        final EditText widthEdit;
        final EditText heightEdit;
        final DiscreteSeekBar seekBar;
        final AppBottomSheetDialog dialog;
        HorizontalProgressDialog progressDialog = null;

        GenerateClickListener(GifActivity activity, EditText widthEdit, EditText heightEdit, DiscreteSeekBar seekBar, AppBottomSheetDialog dialog) {
            this.activity = activity;
            this.widthEdit = widthEdit;
            this.heightEdit = heightEdit;
            this.seekBar = seekBar;
            this.dialog = dialog;
        }

        /**
         * Cancelling with interruption makes isCancelled true. doInBackground checks it before
         * each frame and before writing the file, and a cancelled AsyncTask does not run
         * onPostExecute.
         */
        private static void cancelTask(@SuppressLint("StaticFieldLeak") AsyncTask stringAsyncTask, DialogInterface dialog, int which) {

            stringAsyncTask.cancel(true);
        }

        /**
         * Closes the settings dialog, opens the progress dialog with a cancel button, and then
         * runs the task on the adapter's current items. The task is built before the dialog only
         * so the cancel lambda can capture it.
         */
        @Override
        public void onClick(View view) {

            final AsyncTask<List<String>, Integer, String> stringAsyncTask = new GenerateTask(this);
            dialog.dismiss();
            progressDialog = new HorizontalProgressDialog(activity.hostActivity);
            progressDialog.setTitle(R.string.generateing);
            progressDialog.setPositiveButton(android.R.string.cancel, (dialog1, which) -> cancelTask(stringAsyncTask, dialog1, which));
            progressDialog.show();
            stringAsyncTask.execute(activity.adapter.getItems());
        }
    }

    /**
     * Encodes the picked pictures into one GIF on a background thread. It reports progress and the
     * outcome through owner.progressDialog and the activity's snackbars.
     */
    static class GenerateTask extends AsyncTask<List<String>, Integer, String> {
        final GenerateClickListener owner;

        GenerateTask(GenerateClickListener owner) {
            this.owner = owner;
        }

        private static void dismissSnackbar(View v) {
        }

        /**
         * Sets the dialog maximum to the frame count so that publishProgress values 1 to n fill
         * it. doInBackground posts this to the UI thread because it touches a view.
         */
        private void updateProgressTotal(List frames) {
            this.owner.progressDialog.setMax(frames.size());
        }

        /**
         * Scales each axis independently to the requested size, so the aspect ratio is not kept. A
         * 1000x500 picture asked for 500x500 gets factors 0.5 and 1.0 and comes out 500x500. The
         * filter flag smooths the scaled pixels.
         */
        Bitmap scaleBitmap(Bitmap input, int widthValue, int heightValue) {
            int w = input.getWidth();
            int h = input.getHeight();
            Matrix matrix = new Matrix();
            matrix.postScale(((float) widthValue) / ((float) w), ((float) heightValue) / ((float) h));
            return Bitmap.createBitmap(input, 0, 0, w, h, matrix, true);
        }

        @SafeVarargs
        @Override
        protected final String doInBackground(List<String>... params) {
            List<String> frameList = params[0];
            this.owner.activity.hostActivity.runOnUiThread(() -> updateProgressTotal(frameList));
            try {
                // Both fields must hold an integer above 0. Integer.valueOf throws
                // NumberFormatException otherwise, and scaleBitmap IllegalArgumentException for 0,
                // which the handler below reports as a failure.
                int x = Integer.parseInt(this.owner.widthEdit.getText().toString());
                int y = Integer.parseInt(this.owner.heightEdit.getText().toString());
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                AnimatedGifEncoder encoder = new AnimatedGifEncoder();
                encoder.start(out);
                // With AnimatedGifEncoder a repeat count of 0 loops the animation forever. The
                // delay, in milliseconds, is the same for every frame.
                encoder.setRepeat(0);
                encoder.setDelay(this.owner.seekBar.getProgress());
                // Cancellation is checked before each picture is decoded. After each frame the
                // count done so far is published, for example 1, 2 and 3 for three pictures
                // against a maximum of 3.
                if (frameList.size() > 0) {
                    int i = 0;
                    while (true) {
                        if (i >= frameList.size()) {
                            break;
                        } else if (isCancelled()) {
                            return null;
                        } else {
                            Bitmap frame = BitmapFactory.decodeFile(frameList.get(i));
                            // A missing or undecodable picture fails the whole GIF.
                            if (frame == null) {
                                return null;
                            }
                            encoder.addFrame(scaleBitmap(frame, x, y));
                            publishProgress(i + 1);
                            i++;
                        }
                    }
                }
                // A cancel that arrives after the last frame still stops before anything is
                // written to storage.
                if (isCancelled()) {
                    return null;
                }
                // finish completes the GIF in the in-memory buffer, which is then copied to a gif_
                // file named with a timestamp in the gif directory.
                encoder.finish();
                File file = new File(FileHelper.getOrCreateDir("gif") + "/gif_" + AppUtil.getTimestamp() + ".gif");
                try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
                    out.writeTo(fileOutputStream);
                    out.flush();
                    fileOutputStream.flush();
                    out.close();
                }
                // Media scanning lets gallery apps see the new file; the absolute path is returned
                // for the snackbar.
                FileHelper.scanMediaFile(file.toString());
                return file.getAbsolutePath();
            } catch (IOException | IllegalArgumentException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A cancelled task never gets here, so null means a size that is no number above 0,
            // an unreadable picture or an IOException, and the failure is shown.
            this.owner.progressDialog.dismiss();
            if (result == null) {
                this.owner.activity.showSnackbarRes(R.string.generate_failed);
            } else {
                String text = this.owner.activity.hostActivity.getString(R.string.saved_in, FileHelper.removeExternalPrefix(result));
                // Tapping the action closes the indefinite snackbar; its handler has no work of
                // its own.
                Snackbar.make(this.owner.activity.coordinatorLayout, text, Snackbar.LENGTH_INDEFINITE).setAction(android.R.string.ok, v -> dismissSnackbar(v)).show();
                super.onPostExecute(result);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // values[0] is the number of frames encoded so far.
            this.owner.progressDialog.setProgress(values[0]);
            super.onProgressUpdate(values);
        }
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // One column count drives both the adapter and the grid layout manager.
        final int columnCount = 3;
        hostActivity = this;
        adapter = new GridImageAdapter(hostActivity, columnCount);
        fab.setOnClickListener(v -> onFabClick(v));
        final GridLayoutManager layoutManager = new GridLayoutManager(hostActivity, columnCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        final DefaultItemAnimator animator = new DefaultItemAnimator();
        animator.setAddDuration(400L);
        animator.setRemoveDuration(400L);
        recyclerView.setItemAnimator(animator);
        hintButton.setOnClickListener(this::onHintClick);
        // Selection starts off. The drag helper then lets grid items be moved by touch through
        // ListReorderAdapter.
        adapter.setSelectionEnabled(false);
        ItemDragCallback dragCallback = new ItemDragCallback(new ListReorderAdapter(adapter));
        ItemTouchHelper helper = new ItemTouchHelper(dragCallback);
        helper.attachToRecyclerView(recyclerView);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // addMenuItem is kept for handleGifResult and updateMenuState, which toggle its
        // visibility, so the menu must exist before either runs.
        getMenuInflater().inflate(R.menu.gif_util, menu);
        addMenuItem = menu.findItem(R.id.action_add);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves selection mode in the grid and leaves the activity only on a later
        // press.
        if (keyCode == KeyEvent.KEYCODE_BACK && adapter.isSelectionMode()) {
            adapter.endSelection();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * After the list is cleared, returns to the initial state. Resetting imagesPicked makes the
     * next fab tap pick images again.
     */
    private void updateMenuState() {
        if (adapter.getItemCount() == 0) {
            hintButton.setVisibility(View.VISIBLE);
            fab.setBackgroundTintList(AppUtil.toColorStateList(ColorUtils.getThemeColor(hostActivity)));
            fab.setImageResource(R.drawable.ic_playlist_add_white_24dp);
            imagesPicked = false;
            addMenuItem.setVisible(false);
        } else {
            addMenuItem.setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Actions are told apart by title text rather than id, so each title must equal its string
        // resource. Every branch, matched or not, ends in the superclass call.
        if (TextUtils.equals(item.getTitle(), hostActivity.getText(R.string.add))) {
            AppUtil.chooseImage(hostActivity, 7);
            hostActivity.addResultListener(7, (requestCode, resultCode, data) ->
                    handleAddResult(requestCode, resultCode, data));
        } else if (TextUtils.equals(item.getTitle(), hostActivity.getString(R.string.clear_list))) {
            // After clearing, invalidateOptionsMenu rebuilds the menu and updateMenuState resets
            // the fab, the hint and imagesPicked.
            adapter.clear();
            invalidateOptionsMenu();
            updateMenuState();
        } else if (TextUtils.equals(item.getTitle(), hostActivity.getString(R.string.detach_gif))) {
            // The picker allows exactly one GIF and returns it under request code 8.
            Matisse.from(hostActivity)
                    .choose(MimeType.of(MimeType.GIF))
                    .countable(true)
                    .captureStrategy(new CaptureStrategy(true, "com.one.woodenletter.fileprovider"))
                    .maxSelectable(1)
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .theme(R.style.Matisse_Dracula)
                    .imageEngine(new GlideEngine())
                    .forResult(8);
            hostActivity.addResultListener(8, new ActivityResultListener() {
                // Shared by the detach task's callbacks. It is created after the task is started,
                // and initProgress shows it only once the frame count is known.
                HorizontalProgressDialog progressDialog = null;
                @Override
                public void onActivityResult(int requestCode, int resultCode, Intent data) {
                    if (resultCode == RESULT_OK && data != null) {
                        @SuppressLint("StaticFieldLeak") AsyncTask stringAsyncTask = new AsyncTask<String, Integer, String>() {
                            private void dismissSnackbar(View v) {
                            }

                            // Sets the maximum to the decoded frame count and shows the dialog. It
                            // is posted to the UI thread after read has parsed the file.
                            private void initProgress(GifDecoder decoder) {
                                progressDialog.setMax(decoder.getFrameCount());
                                progressDialog.show();
                            }

                            @Override
                            protected String doInBackground(String... strings) {
                                File file = new File(strings[0]);
                                String fileNameWithoutExtension = FileHelper.stripExtension(file.getName());
                                // Frames go to a subdirectory of gif built from the file name by
                                // stripExtension.
                                File outFile = FileHelper.getOrCreateDir("gif/" + fileNameWithoutExtension);
                                GifDecoder decoder = new GifDecoder(new GifDecoder.BitmapProvider() {
                                    @Override
                                    public Bitmap obtain(int width, int height, Bitmap.Config config) {
                                        return null;
                                    }

                                    @Override
                                    public void release(Bitmap bitmap) {

                                    }
                                });
                                int status = 0;
                                try {
                                    status = decoder.read(FileUtils.readFileToByteArray(file));
                                    runOnUiThread(()->initProgress(decoder));
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    // An unreadable file is recorded as STATUS_OPEN_ERROR, so no
                                    // frames are written and null is returned.
                                    status = GifDecoder.STATUS_OPEN_ERROR;
                                }
                                // Frames are written only when read returns 0 and finds a frame:
                                // read also returns 0 for a file that is no GIF.
                                if (status == GifDecoder.STATUS_OK && decoder.getFrameCount() > 0) {
                                    // For each frame the loop publishes the 1-based index, takes
                                    // the current frame, advances the decoder and saves the
                                    // bitmap, so three frames give frame_1.png to frame_3.png.
                                    // Cancellation is checked before each frame and once more
                                    // after the loop.
                                    for (int i = 0; i < decoder.getFrameCount(); i++) {
                                        if (isCancelled()) {
                                            return null;
                                        }
                                        publishProgress(i + 1);
                                        Bitmap bitmap = decoder.getNextFrame();
                                        decoder.advance();
                                        String outputFileName = outFile + "/frame_" + (i + 1) + ".png";
                                        BitmapUtil.saveBitmap(bitmap, outputFileName);
                                        FileHelper.scanMediaFile(outputFileName);
                                    }
                                    if (isCancelled()) {
                                        return null;
                                    }
                                    // The directory path, not a single file, is returned for the
                                    // snackbar.
                                    return outFile.getAbsolutePath();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String result) {
                                // A cancelled task never gets here, so null means the GIF could
                                // not be read or decoded.
                                progressDialog.dismiss();
                                if (result == null) {
                                    showSnackbarRes(R.string.error);
                                    return;
                                }
                                String text = hostActivity.getString(R.string.saved_in,
                                        FileHelper.removeExternalPrefix(result));
                                Snackbar.make(coordinatorLayout, text, Snackbar.LENGTH_INDEFINITE)
                                        .setAction(android.R.string.ok, v -> dismissSnackbar(v)).show();
                            }

                            @Override
                            protected void onProgressUpdate(Integer... values) {
                                // values[0] is the 1-based index of the frame being written.
                                progressDialog.setProgress(values[0]);
                            }
                        };
                        // The task starts with the single picked path, and the progress dialog
                        // with its cancel button is set up right after.
                        stringAsyncTask.execute(new String[]{Matisse.obtainPathResult(data).get(0)});
                        progressDialog = new HorizontalProgressDialog(hostActivity);
                        progressDialog.setTitle(R.string.detaching);
                        progressDialog.setPositiveButton(android.R.string.cancel, (dialog, which) ->
                                stringAsyncTask.cancel(true));
                    }
                }
            });
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Read by onFabClick to choose between opening the picker and opening the generate dialog.
     */
    public boolean hasPickedImages() {
        return imagesPicked;
    }
}
