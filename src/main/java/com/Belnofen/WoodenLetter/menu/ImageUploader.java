/*
 * Lets the user pick up to nine images, uploads each to an image-hosting endpoint, and lists the
 * response strings for copying. promptUpload shows an explanation dialog, and its upload button
 * opens the Matisse picker with request code 0. The activity-result listener registered in the
 * constructor receives the chosen paths and starts an UploadTask. The task uploads the files one
 * at a time in the background and reports progress after each. When done, it dismisses its
 * progress dialog and opens showUrlList with the results.
 */
package com.Belnofen.WoodenLetter.menu;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.adapter.GenericAdapter;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.dialog.HorizontalProgressDialog;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.ArrayUtil;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.internal.entity.CaptureStrategy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;

public class ImageUploader {

	BaseActivity activity;

	ImageUploader(BaseActivity activity) {
		this.activity = activity;
		// The listener is keyed by request code 0, the same code launchImagePicker passes to
		// forResult, so the two must change together.
		activity.addResultListener(0, this::onImagesPicked);
	}

	/**
	 * Each row shows one returned string with its own copy button; the dialog's single menu item
	 * copies every string joined by ArrayUtil.join.
	 */
	private void showUrlList(List<String> list) {
		GenericAdapter<String> adapter = new GenericAdapter<String>(activity, list, R.layout.list_item_url) {
			@Override
			public GenericHolder createHolder(ViewGroup parent, int viewType) {
				return new UrlViewHolder(inflater.inflate(R.layout.list_item_url, parent, false));
			}

			@Override
			public void onBindViewHolder(GenericHolder holder, int position) {
				holder.setText(R.id.url_tvw, items.get(position));
			}

			class UrlViewHolder extends GenericHolder {
				UrlViewHolder(View itemView) {
					super(itemView);
					itemView.<TextView>findViewById(R.id.copy_tvw).setOnClickListener(this::copyUrl);
				}

				private void copyUrl(View v) {
					// The row's position is looked up at click time, so the copied string matches
					// the row tapped even after rebinding.
					AppUtil.copyToClipboard(items.get(getAdapterPosition()));
					Toast.makeText(activity, R.string.copy_completed, Toast.LENGTH_SHORT).show();
				}
			}
		};

		ActionDialog actionDialog = new ActionDialog(activity);
		actionDialog.setTitleRes(R.string.url_link);
		actionDialog.setAdapter(adapter);
		actionDialog.setMenuItems(new String[]{activity.getString(R.string.copy_all)}, menuItem -> copyAllUrls(list, menuItem));
		actionDialog.show();
	}

	/**
	 * Returning true marks the menu item as handled.
	 */
	private boolean copyAllUrls(List list, MenuItem item) {
		AppUtil.copyToClipboard(ArrayUtil.join(list));
		Toast.makeText(activity, R.string.copy_completed, Toast.LENGTH_SHORT).show();
		return true;
	}

	private void launchImagePicker() {
		// Numbered selection of at most 9 images, with camera capture saved through the given file
		// provider authority; the result comes back under request code 0.
		Matisse.from(activity)
				.choose(MimeType.ofImage())
				.countable(true)
				.captureStrategy(new CaptureStrategy(true,
						"com.one.woodenletter.fileprovider"))
				.maxSelectable(9)
				.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				.thumbnailScale(0.85f)
				.theme(R.style.Matisse_Dracula)
				.imageEngine(new GlideEngine())
				.forResult(0);
	}

	void promptUpload() {
		new AlertDialog.Builder(activity)
				.setTitle(R.string.图片转链接)
				.setMessage(R.string.img_to_url_intro)
				.setPositiveButton(R.string.upload, this::onUploadConfirmed)
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	private void onUploadConfirmed(DialogInterface dialog, int which) {
		launchImagePicker();
	}

	/**
	 * Only an OK result carrying data starts an upload; backing out of the picker does nothing.
	 */
	private void onImagesPicked(int requestCode, int resultCode, Intent data) {
		if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
			if (data != null) {
				List<String> list = Matisse.obtainPathResult(data);
				// The path list is turned into an array for the task's varargs parameter.
				new UploadTask().execute(ArrayUtil.toArray(list));
			}
		}
	}

	@SuppressLint("StaticFieldLeak")
	private class UploadTask extends AsyncTask<String, Integer, List<String>> {
		/**
		 * Created in onPreExecute on the UI thread, but only shown by initProgress once the number
		 * of files is known.
		 */
		HorizontalProgressDialog progressDialog;
		OkHttpClient httpClient;

		@Override
		protected void onProgressUpdate(Integer... values) {
			updateProgress(values);
		}

		@SafeVarargs
		@Override
		protected final List<String> doInBackground(String... strings) {
			return uploadAll(strings);
		}

		@Override
		protected void onPostExecute(List<String> list) {
			onUploadDone(list);
		}

		/**
		 * values[0] is the number of finished uploads; with three files, after the second one the
		 * message shows 2 and the bar stands at 2 of 3.
		 */
		protected void updateProgress(Integer... values) {
			progressDialog.setMessage(activity.getString(R.string.upload_img_num, values[0]));
			progressDialog.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		protected void onUploadDone(List<String> result) {
			progressDialog.dismiss();
			showUrlList(result);
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new HorizontalProgressDialog(activity);
			progressDialog.setTitle(R.string.upload_img);
			// The message starts at 1, naming the first image before any upload finishes.
			progressDialog.setMessage(activity.getString(R.string.upload_img_num, 1));
			progressDialog.setPositiveButton(R.string.backstage, null);
			// Cancelling calls cancel(true); AsyncTask then skips onPostExecute, so onUploadDone
			// does not run.
			progressDialog.setNegativeButton(android.R.string.cancel, this::cancelUpload);
		}

		private void cancelUpload(DialogInterface dialog, int which) {
			cancel(true);
		}

		@SafeVarargs
		protected final List<String> uploadAll(String... strings) {
			httpClient = new OkHttpClient.Builder()
					.readTimeout(10, TimeUnit.SECONDS)
					.writeTimeout(10, TimeUnit.SECONDS)
					.connectTimeout(10, TimeUnit.SECONDS)
					.build();

			// setMax and show must run on the UI thread, so they are posted from this background
			// method.
			activity.runOnUiThread(() -> initProgress(strings));

			List<String> list = new ArrayList<>();
			// Results keep the order of the picked paths, and an upload that throws adds null at
			// its index; progress is published after each file.
			for (int i = 0; i < strings.length; i++) {
				String path = strings[i];
				list.add(uploadImage(path));
				publishProgress(i + 1);
			}

			return list;
		}

		private void initProgress(String[] strings) {
			progressDialog.setMax(strings.length);
			progressDialog.show();
		}

		/**
		 * Sends the file as the multipart field "pic_path" and blocks on the call; returns the
		 * body text, or null on IOException.
		 */
		public String uploadImage(String imgPath) {
			File file = new File(imgPath);

			MultipartBody.Builder builder = new MultipartBody.Builder();
			builder.setType(MultipartBody.FORM);
			builder.addFormDataPart("pic_path", file.getName(), MultipartBody.create(MediaType.parse("multipart/form-data"), file));

			MultipartBody body = builder.build();
			Request request = new Request.Builder()
					.url("https://pic.sogou.com/pic/upload_pic.jsp")
					.post(body)
					.build();

			try {
				ResponseBody response = httpClient
						.newCall(request)
						.execute()
						.body(); // 同步调用

				assert response != null;
				return response.string(); // 获得返回体
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
	}
}
