/*
 * Offers three sweeps of external storage, started from the root directory: removing empty
 * folders, deleting zero-length files, and deleting .apk files. Each prompt method asks for
 * confirmation first. Confirming opens a spinner progress dialog and starts a background thread
 * that walks the tree recursively. The thread posts a count update to the UI thread after each
 * deletion and a summary with the elapsed whole seconds at the end. The walks share the cancelled
 * flag, set by the progress dialog's cancel button, and the counters deletedCount and totalSize.
 */
package com.Belnofen.WoodenLetter.menu;

import android.content.DialogInterface;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.format.Formatter;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.dialog.SpinnerProgressDialog;
import com.song.woodbox.R;

import java.io.File;

public class JunkCleaner {
	private BaseActivity activity;
	/**
	 * Volatile because the cancel handlers write it on the UI thread while a walker reads it;
	 * walkers check it only on entering a folder, so the folder being looped over continues until
	 * the next descent.
	 */
	private volatile boolean cancelled = false;
	private SpinnerProgressDialog progressDialog;
	/**
	 * Incremented on the walker thread and read on the UI thread by the message methods; shared by
	 * all three sweeps of this instance.
	 */
	private int deletedCount;
	/**
	 * Sum of the sizes of deleted .apk files, shown only in the apk summary.
	 */
	private long totalSize;

	public JunkCleaner(BaseActivity activity) {
		this.activity = activity;
	}

	public void promptEmptyDirClean() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.prompt)
				.setMessage(R.string.prompt_empty_dir_clear)
				.setPositiveButton(android.R.string.ok, this::confirmEmptyDirClean)
				.setNegativeButton(android.R.string.cancel, JunkCleaner::ignoreDialog)
				.show();
	}

	private void confirmEmptyDirClean(DialogInterface dialog, int buttonId) {
		// Not cancelable by back or outside touch, so the cancel button is the only way to stop
		// the scan from the dialog.
		progressDialog = new SpinnerProgressDialog(activity)
				.setTitle(R.string.cleaning)
				.setMessageRes(R.string.scanning)
				.setCancelable(false)
				.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						cancelled = true;
					}
				}).show();
		new Thread(this::runEmptyDirScan).start();
	}

	private void runEmptyDirScan() {
		long startTime = System.currentTimeMillis();
		deleteEmptyDirs(Environment.getExternalStorageDirectory());
		System.gc();
		// Integer division drops the fraction, so a 2,900 ms scan reports 2 seconds.
		long deleteTime = (System.currentTimeMillis() - startTime) / 1000;
		activity.runOnUiThread(() -> showEmptyDirResult(deleteTime));
	}

	private void showEmptyDirResult(long deleteTime) {
		progressDialog.setTitle(R.string.clean_complete);
		progressDialog.animateOut();
		progressDialog.setMessage(activity.getString(R.string.clean_empty_file_result, deletedCount, deleteTime));
		progressDialog.getPositiveButton().setText(android.R.string.ok);
	}

	/**
	 * Deletes and counts each child folder whose listing is empty and descends into the rest;
	 * afterwards the folder itself is removed without counting if it is now empty. For example, if
	 * A holds only an empty B, B is deleted and counted, then A is deleted uncounted.
	 */
	private void deleteEmptyDirs(File dir) {
		if (cancelled) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			// A null listing is treated as an empty folder, so unreadable folders are skipped.
			files = new File[0];
		}
		for (File f : files) {
			if (f.isDirectory()) {
				// A null listing here falls to the recursive branch, where it is treated as empty
				// and the folder is left in place.
				File[] children = f.listFiles();
				if (children != null && children.length == 0) {
					f.delete();
					deletedCount++;
					activity.runOnUiThread(this::showDirCleanedMessage);
				} else {
					deleteEmptyDirs(f);
				}
			}
		}
		File[] remaining = dir.listFiles();
		if (remaining != null && remaining.length == 0) {
			dir.delete();
		}
		System.gc();
	}

	/**
	 * Public and recursive. Each regular file whose name ends in ".apk" (case-sensitive) has its
	 * size added to totalSize before deletion, and anything that is not a regular file is
	 * descended into.
	 */
	public void deleteApkFiles(File dir) {
		if (cancelled) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		for (File f : files) {
			if (f.isFile()) {
				if (f.getName().endsWith(".apk")) {
					totalSize += f.length();
					f.delete();
					deletedCount++;
					activity.runOnUiThread(this::showApkCleanedMessage);
				}
			} else {
				deleteApkFiles(f);
			}
		}
	}

	public void promptEmptyFileClean() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.prompt)
				.setMessage(R.string.prompt_empty_file_clear)
				.setPositiveButton(android.R.string.ok, this::confirmEmptyFileClean)
				.setNegativeButton(android.R.string.cancel, JunkCleaner::ignoreDialog)
				.show();
	}

	private static void ignoreDialog(DialogInterface dialog, int id) {
	}

	private void confirmEmptyFileClean(DialogInterface dialog, int buttonId) {
		progressDialog = new SpinnerProgressDialog(activity)
				.setTitle(R.string.cleaning)
				.setMessageRes(R.string.scanning)
				.setCancelable(false)
				.setPositiveButton(android.R.string.cancel, this::cancelEmptyFileScan)
				.show();
		new Thread(this::runEmptyFileScan).start();
	}

	private void runEmptyFileScan() {
		long startTime = System.currentTimeMillis();
		deleteEmptyFiles(Environment.getExternalStorageDirectory());
		System.gc();
		long deleteTime = (System.currentTimeMillis() - startTime) / 1000;
		activity.runOnUiThread(() -> showEmptyFileResult(deleteTime));
	}

	private void showEmptyFileResult(long deleteTime) {
		progressDialog.setTitle(R.string.clean_complete);
		progressDialog.animateOut();
		progressDialog.setMessage(activity.getString(R.string.clean_empty_file_result, deletedCount, deleteTime));
		progressDialog.getPositiveButton().setText(android.R.string.ok);
	}

	private void deleteEmptyFiles(File dir) {
		if (cancelled) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			files = new File[0];
		}
		for (File f : files) {
			if (f.isDirectory()) {
				deleteEmptyFiles(f);
			} else {
				// Only zero-length files are candidates, and the test below spares some of them by
				// name and path.
				if (f.length() == 0) {
					// Keep .nomedia markers and anything under MIUI or this app's folders
					if (!f.getName().equals(".nomedia") && !f.getAbsolutePath().contains("MIUI") && !f.getAbsolutePath().contains("WoodenLetter")) {
						f.delete();
						deletedCount++;
						activity.runOnUiThread(this::showFileCleanedMessage);
					}
				}
			}
		}
		System.gc();
	}

	private void cancelEmptyFileScan(DialogInterface dialog, int buttonId) {
		dialog.dismiss();
		cancelled = true;
	}

	public void promptApkClean() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.prompt)
				.setMessage(R.string.prompt_apk_clear)
				.setPositiveButton(android.R.string.ok, this::confirmApkClean)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void confirmApkClean(DialogInterface dialog, int buttonId) {
		// Unlike the other two sweeps, this dialog does not call setCancelable(false).
		progressDialog = new SpinnerProgressDialog(activity)
				.setTitle(R.string.cleaning)
				.setMessageRes(R.string.scanning)
				.setPositiveButton(android.R.string.cancel, this::cancelApkScan)
				.show();
		new Thread(this::runApkScan).start();
	}

	private void runApkScan() {
		long startTime = System.currentTimeMillis();
		deleteApkFiles(Environment.getExternalStorageDirectory());
		System.gc();
		long deleteTime = (System.currentTimeMillis() - startTime) / 1000;
		activity.runOnUiThread(() -> showApkResult(deleteTime));
	}

	private void showApkResult(long deleteTime) {
		progressDialog.setTitle(R.string.clean_complete);
		progressDialog.animateOut();
		// The apk summary also shows totalSize in readable units through Formatter.formatFileSize.
		progressDialog.setMessage(activity.getString(R.string.clean_apk_result, deletedCount, deleteTime, Formatter.formatFileSize(activity, totalSize)));
		progressDialog.getPositiveButton().setText(android.R.string.ok);
	}

	private void cancelApkScan(DialogInterface dialog, int buttonId) {
		dialog.dismiss();
		cancelled = true;
	}

	/**
	 * Runs on the UI thread and reads deletedCount when it runs, so the number shown may already
	 * include later deletions.
	 */
	private void showApkCleanedMessage() {
		progressDialog.setMessage(activity.getString(R.string.alreday_cleaned_apk, deletedCount));
	}

	private void showFileCleanedMessage() {
		progressDialog.setMessage(activity.getString(R.string.alreday_cleaned_file, deletedCount));
	}

	private void showDirCleanedMessage() {
		progressDialog.setMessage(activity.getString(R.string.alreday_cleaned_dir, deletedCount));
	}
}
