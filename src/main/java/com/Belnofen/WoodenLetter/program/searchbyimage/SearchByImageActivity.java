package com.Belnofen.WoodenLetter.program.searchbyimage;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.activitys.WebActivity;
import com.Belnofen.WoodenLetter.feature.HttpClientHolder;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.song.woodbox.R;
import com.zhihu.matisse.Matisse;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a picked picture to the image host the way menu/ImageUploader does, then opens the
 * host's search-by-image page for the picture's link.
 */
public class SearchByImageActivity extends BaseActivity {

    @Override
    protected void initView() {
        setContentView(R.layout.activity_search_by_image);
        setSupportActionBar(findViewById(R.id.toolbar));
        findViewById(R.id.choose_btn).setOnClickListener(this::onChooseClick);
    }

    private void onChooseClick(View view) {
        AppUtil.pickImage(activity, 1, this::onImagePicked);
    }

    private void onImagePicked(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK || data == null)
            return;
        File file = new File(Matisse.obtainPathResult(data).get(0));
        showProgressDialog(R.string.uploading);
        new Thread(() -> {
            String link = upload(file);
            runOnUiThread(() -> onUploaded(link));
        }).start();
    }

    /**
     * The reply's body is the uploaded picture's link; null when the upload fails.
     */
    private String upload(File file) {
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("pic_path", file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder()
                .url("https://pic.sogou.com/pic/upload_pic.jsp")
                .post(body)
                .build();
        try (Response response = HttpClientHolder.getClient().newCall(request).execute()) {
            return response.isSuccessful() ? response.body().string().trim() : null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private void onUploaded(String link) {
        dismissProgressDialog();
        if (link == null || link.isEmpty()) {
            showSnackbarRes(R.string.upload_failed);
            return;
        }
        startActivity(WebActivity.createIntent("http://pic.sogou.com/ris?flag=1&query=" + Uri.encode(link),
                getString(R.string.以图搜图)));
    }
}
