/*
 * Finds files of at least 30 MB anywhere under external storage, lists them largest first, and
 * deletes the ones the user selects. onCreate starts a ScanThread that walks the tree recursively.
 * The thread sends each directory path through MessageHandler and each new hit count through
 * runOnUiThread to the scan label. When the walk ends, the list is sorted and handed to
 * showLargeFiles on the UI thread, which builds the FileAdapter and shows the clean button. The
 * adapter's selection drives the toolbar title and the options menu, and the clean button asks for
 * confirmation before deleteFiles removes the selected files on an AsyncTask and reports the space
 * freed.
 */
package com.Belnofen.WoodenLetter.program;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.NameValueAdapter;
import com.Belnofen.WoodenLetter.adapter.SelectableAdapter;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.dialog.HorizontalProgressDialog;
import com.Belnofen.WoodenLetter.util.ColorUtils;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.song.woodbox.R;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class BigFileActivity extends BaseActivity {
    TextView scanText;
    ConstraintLayout contentLayout;
    private ProgressBar progressBar;
    /**
     * Created in onCreate on the UI thread, so messages sent from ScanThread are handled there; it
     * must exist before startScan runs.
     */
    private MessageHandler handler;
    private boolean scanning;
    private RecyclerView recyclerView;
    private FileAdapter adapter;
    /**
     * Set to this in onCreate; the inner classes and callbacks use it as their Context, so none of
     * them may run before that assignment.
     */
    private BigFileActivity context;
    private FloatingActionButton fab;
    private ArrayList<File> files;
    private Toolbar toolbar;

    /**
     * Shows a progress dialog whose maximum is the selection count, then deletes the selected
     * files on an AsyncTask; the dialog advances one step per file. Only the confirm dialog's OK
     * button calls this.
     */
    private void deleteFiles(DialogInterface dialog, int which) {
        HorizontalProgressDialog progressDialog = new HorizontalProgressDialog(this.context);
        progressDialog.setTitle(R.string.deleteing);
        progressDialog.setMax(adapter.getSelectedCount());
        progressDialog.show();
        new AsyncTask<List<File>, Void, String>() {
            // Written in doInBackground and read on the UI thread by the progress and result
            // callbacks.
            private int deletedCount;
            private long freedSize;

            private void updateProgress(HorizontalProgressDialog progressDialog) {
                progressDialog.setProgress(deletedCount);
            }

            @SafeVarargs
            @Override
            @SuppressLint("WrongThread")
            protected final String doInBackground(List<File>... lists) {
                for (File file : lists[0]) {
                    // Length is read before the delete because a deleted file reports length 0,
                    // which would leave the freed total short.
                    freedSize += file.length();
                    file.delete();
                    deletedCount++;
                    // Each call leads to onProgressUpdate, which sets the dialog to the running
                    // count, for example 2 of 5 after the second file.
                    publishProgress();
                }

                return null;
            }

            @Override
            protected void onPostExecute(String s) {
                progressDialog.dismiss();
                // Drops the deleted files from the list, then clears the selection so no removed
                // file stays selected.
                for (File file : adapter.getSelectedItems()) {
                    adapter.removeItem(file);
                    file.delete();
                }
                adapter.clearSelection();
                // The result dialog reports the bytes summed in doInBackground, formatted by
                // Formatter.formatFileSize for the current locale.
                new AlertDialog.Builder(BigFileActivity.this.context)
                        .setTitle(R.string.prompt)
                        .setMessage(BigFileActivity.this.context.getString(R.string.clean_big_file_result, Formatter.formatFileSize(BigFileActivity.this.context, freedSize)))
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
                super.onPostExecute(s);
            }

            @Override
            protected void onProgressUpdate(Void... values) {
                context.runOnUiThread(() -> updateProgress(progressDialog));
            }
        }.execute(adapter.getSelectedItems());
    }

    /**
     * Runs from the floating button. It does nothing until a scan has produced an adapter, asks
     * for a selection when none exists, and otherwise requires confirmation before deleteFiles
     * runs.
     */
    private void onCleanClick(View view) {
        if (adapter == null)
            return;

        if (!adapter.hasSelection()) {
            context.showSnackbarRes(R.string.not_file_clean);
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle(R.string.warning)
                .setMessage(R.string.clear_big_files_warning_message)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> deleteFiles(dialog, which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    /**
     * Called on the UI thread once the scan finishes. It replaces any earlier adapter with one
     * over the found files, hides the scan progress and label, and turns on selection mode with
     * clickable checkboxes.
     */
    public void showLargeFiles(ArrayList<File> foundFiles) {
        this.files = foundFiles;

        fab.show();

        adapter = new FileAdapter(foundFiles);
        adapter.setClickableCheckbox(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        progressBar.setVisibility(View.GONE);
        scanText.setVisibility(View.GONE);
        adapter.setSelectionMode(true);
        // Each selection change rewrites the toolbar title as the base title plus the selected
        // count, so three checked files add " ( 3 )". Clearing the whole selection restores the
        // plain title.
        adapter.setListener(new SelectableAdapter.SelectionListener() {
            @Override
            public void onItemSelected(SelectableAdapter selectableAdapter, int position) {
                toolbar.setTitle(context.getString(R.string.大文件清理) + String.format(" ( %d )", adapter.getSelectedCount()));
            }

            @Override
            public void onItemDeselected(SelectableAdapter selectableAdapter, int position) {
                toolbar.setTitle(context.getString(R.string.大文件清理) + String.format(" ( %d )", adapter.getSelectedCount()));
            }

            @Override
            public void onSelectionChanged(SelectableAdapter selectableAdapter, boolean selected) {
                if (selected) toolbar.setTitle(context.getString(R.string.大文件清理) + String.format(" ( %d )", adapter.getSelectedCount()));
                else toolbar.setTitle(R.string.大文件清理);
            }
        });
    }

    @Override
    protected void initView() {
        // Assigns the view fields that onCreate, startScan and showLargeFiles later rely on.
        setContentView(R.layout.activity_big_file_cleaner);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        scanText = findViewById(R.id.scanTvw);

        // setLetterSpacing exists only from API 21, so older devices keep the default spacing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            scanText.setLetterSpacing(0.2f);
        }

        progressBar = findViewById(R.id.progress_bar);
        // The cast requires the scan label's parent to be a ConstraintLayout.
        contentLayout = (ConstraintLayout) scanText.getParent();
        recyclerView = findViewById(R.id.recycler_view);
        fab = findViewById(R.id.fab);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Scrolling down (positive dy) hides the button and scrolling up shows it. Each
                // branch checks the current visibility, so hide or show is not repeated on every
                // scroll event.
                if (dy > 0
                        && fab.getVisibility() == View.VISIBLE) {
                    fab.hide();
                } else if (dy < 0 && fab.getVisibility() != View.VISIBLE) {
                    fab.show();
                }
            }
        });
    }

    @Override
    protected void initData() {

    }

    /**
     * Shows the spinner and the scanning label, then starts a new ScanThread; the results arrive
     * later through showLargeFiles.
     */
    public void startScan() {
        progressBar.setVisibility(View.VISIBLE);
        scanText.setText(R.string.scanning);
        scanning = true;
        new ScanThread().start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The clean button stays hidden until showLargeFiles shows it, so it cannot be pressed
        // before a list exists.
        fab.hide();
        fab.setOnClickListener(v -> onCleanClick(v));
        handler = new MessageHandler();
        startScan();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.big_file, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While every item is selected, Back clears the selection and is consumed instead of
        // closing the screen. With a partial or empty selection, Back behaves normally.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && adapter != null && adapter.isAllSelected()) {
            adapter.clearSelection();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (adapter != null) {
            // Matches the item by its title text: the select-all item selects everything, and any
            // other item clears the selection. invalidateOptionsMenu then runs
            // onPrepareOptionsMenu again to swap which item is visible.
            if (item.getTitle().equals(context.getString(R.string.select_all)))
                adapter.selectAll();
            else
                adapter.clearSelection();
        }
        invalidateOptionsMenu();
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (adapter != null) {
            // Only one of select-all and cancel is visible at a time. When all items are selected,
            // the title shows the total item count, so twelve files add " ( 12 )".
            if (adapter.isAllSelected()) {
                menu.findItem(R.id.action_cancel).setVisible(true);
                menu.findItem(R.id.action_select_all).setVisible(false);
                toolbar.setTitle(context.getString(R.string.大文件清理) + String.format(" ( %d )", adapter.getItemCount()));
            } else {
                menu.findItem(R.id.action_select_all).setVisible(true);
                menu.findItem(R.id.action_cancel).setVisible(false);
                toolbar.setTitle(R.string.大文件清理);
            }
        }

        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Selectable list of the found files. Each row shows the name, the folder and a rounded size
     * with its unit, and a details link opens a dialog that includes the file's MD5.
     */
    class FileAdapter extends SelectableAdapter<File, FileAdapter.FileHolder> {
        private int stripeColor;
        private String rootLabel;
        private int cardColor;

        public FileAdapter(List<File> items) {
            super(items);

            // Colors and the root label are read once here rather than on every bind.
            stripeColor = BigFileActivity.this.getResources().getColor(R.color.slightly_gray);
            rootLabel = BigFileActivity.this.getString(R.string.from_sdcard_root);
            cardColor = ColorUtils.getThemeColor(BigFileActivity.this.context);
        }

        private void updateDetails(NameValueAdapter adapter, HashMap map, ContentLoadingProgressBar p) {
            adapter.add(map);
            p.hide();
        }

        /**
         * Fills the details dialog with name and path at once and shows a spinner while the MD5 is
         * computed on a separate thread, since hashing reads the whole file. The checksum row is
         * appended on the UI thread through updateDetails, which also hides the spinner.
         */
        private void onDetailsClick(FileHolder holder, View v) {
            ActionDialog actionDialog = new ActionDialog(context);

            actionDialog.setCustomView(R.layout.big_file_details);
            actionDialog.setTitleRes(R.string.file_details);
            actionDialog.setIconRes(R.drawable.ic_assignment_white_24dp);
            actionDialog.show();
            ContentLoadingProgressBar p = actionDialog.findViewById(R.id.progress_bar);
            p.show();

            RecyclerView detailsList = actionDialog.findViewById(R.id.recycler_view);
            NameValueAdapter.NameValueBuilder builder = new NameValueAdapter.NameValueBuilder(context);
            // getAdapterPosition gives the holder's position at click time, so the current file is
            // used even after rows have been removed.
            File file = items.get(holder.getAdapterPosition());
            builder.addItemByResId(R.string.file_name, file.getName());
            builder.addItemByResId(R.string.file_path, file.getAbsolutePath());
            NameValueAdapter adapter = new NameValueAdapter(context, builder, R.layout.list_item_name_value_wrap);
            adapter.setSelectable(true);

            assert detailsList != null;
            detailsList.setLayoutManager(new LinearLayoutManager(context));
            detailsList.setAdapter(adapter);

            new Thread(() -> {
                String checksum = FileHelper.md5(file);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("key", "MD5");
                hashMap.put("value", checksum);
                context.runOnUiThread(() -> updateDetails(adapter, hashMap, p));
            }).start();
        }

        @Override
        public FileHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FileHolder holder = new FileHolder(LayoutInflater.from(context).inflate(R.layout.list_item_multi_big_file, parent, false));
            holder.detailsText.setOnClickListener(v -> onDetailsClick(holder, v));
            return holder;
        }

        @Override
        public void onBindViewHolder(FileAdapter.FileHolder holder, int position) {
            File file = items.get(position);
            holder.nameText.setText(file.getName());
            String parentPath = FileHelper.removeExternalPrefix(file.getParent());
            // A file whose parent path becomes empty after removeExternalPrefix is labelled with
            // the storage-root text instead of a blank line.
            holder.pathText.setText(parentPath.isEmpty() ? rootLabel : parentPath);

            long sizeBytes = file.length();
            String formatted = Formatter.formatFileSize(BigFileActivity.this.context, sizeBytes);
            // Formatter output is split into number and unit, for example "31.46 MB" becomes
            // "31.46" and "MB"; some locales put a no-break space or nothing between them, and
            // write a decimal comma ("31,46"), other digits or direction marks.
            String[] parts = formatted.split("(?<=\\p{Nd})\\p{Zs}*(?=\\P{Nd}*$)");
            // With no boundary between digits and unit, the split returns one element; a second
            // one is supplied so that parts[1] below always exists.
            if (parts.length == 1)
                parts = new String[]{parts[0], "v"};
            holder.unitText.setText(parts[1]);
            // Format characters such as direction marks are dropped and every remaining non-digit
            // becomes a point, so "31,46" turns into 31.46. Rounding half up to one place then
            // shows 31.5.
            BigDecimal bigDecimal = new BigDecimal(parts[0].replaceAll("\\p{Cf}", "").replaceAll("\\P{Nd}", "."));
            bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
            double sizeValue = bigDecimal.doubleValue();
            holder.sizeText.setText(String.valueOf(sizeValue));
            // Only sizes whose unit reads exactly "GB" get the red card; all others use the theme
            // color.
            holder.sizeCard.setCardBackgroundColor(parts[1].equals("GB")
                    ? context.getResources().getColor(R.color.light_red) : cardColor);

            // Odd positions get the stripe color and even ones white, so position 3 is striped and
            // position 4 is not. The color is set on every bind because holders are recycled.
            holder.itemView.setBackgroundColor((position & 1) == 1 ? stripeColor : Color.WHITE);
            super.onBindViewHolder(holder, position);
        }

        class FileHolder extends SelectableAdapter.SelectableHolder {
            TextView nameText;
            TextView pathText;
            TextView sizeText;
            TextView unitText;
            CardView sizeCard;
            TextView detailsText;

            FileHolder(View itemView) {
                super(itemView);
                nameText = itemView.findViewById(R.id.primaryTvw);
                pathText = itemView.findViewById(R.id.second_tvw);
                sizeText = itemView.findViewById(R.id.icTvw);
                unitText = itemView.findViewById(R.id.unitTvw);
                sizeCard = itemView.findViewById(R.id.unitCvw);
                detailsText = itemView.findViewById(R.id.showDetailsTvw);
            }
        }
    }

    /**
     * Walks external storage in the background. largeFiles is filled only on this thread, and the
     * UI reads it through runOnUiThread callbacks for the running count and, after sorting, the
     * final list.
     */
    class ScanThread extends Thread {
        ArrayList<File> largeFiles;

        private int compareSize(File f1, File f2) {
            // The arguments are reversed so the sort is descending: a 40 MB file comes before a 31
            // MB one.
            return Long.compare(f2.length(), f1.length());
        }

        private void updateCount() {
            scanText.setText(context.getString(R.string.scanned, largeFiles.size()));
        }

        private void showResults() {
            showLargeFiles(largeFiles);
        }

        void scanDirectory(File root) {
            // Every directory visited, the root included, sends its path to MessageHandler so the
            // label shows where the scan currently is.
            Message message = new Message();
            message.obj = root.getAbsolutePath();
            handler.sendMessage(message);
            File[] files = root.listFiles();

            // listFiles returns null for an unreadable directory or an I/O error; an empty array
            // lets the loop skip it.
            if (files == null)
                files = new File[]{};

            for (File file : files) {
                if (file.isFile()) {
                    // only files of at least 30 MB are collected
                    if (file.length() >= 30 * 1024 * 1024) {
                        largeFiles.add(file);
                        context.runOnUiThread(() -> updateCount());
                    }
                } else {
                    // Anything that is not a plain file is recursed into.
                    scanDirectory(file);
                }
            }
        }

        @Override
        public void run() {
            largeFiles = new ArrayList<>();
            File root = Environment.getExternalStorageDirectory();
            scanDirectory(root);
            // Sorting runs on this thread after the whole walk and before the list is handed to
            // the UI thread.
            Collections.sort(largeFiles, (lhs, rhs) -> compareSize(lhs, rhs));
            context.runOnUiThread(() -> showResults());
            super.run();
        }
    }

    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            // message.obj holds the directory path set in scanDirectory.
            scanText.setText(message.obj.toString());
            super.handleMessage(message);
        }
    }
}
