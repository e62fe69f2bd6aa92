/*
 * Handles text shared from another app: it finds the first zhihu link and a 【…】 title in it, asks
 * the app's "zhihu" API for the page's video URLs and offers to download or share them. onCreate
 * parses the intent and calls loadZhihuPage, whose response callback holds the URL list and a busy
 * flag. With one video a dialog offers download or share; with several, a checklist lets the user
 * pick them. Sharing fetches a short link for each chosen URL on a worker thread, then opens a
 * ShareDialog. Closing any bound dialog finishes the activity unless busy is true, which it is
 * from the start of a share until the ShareDialog listener fires.
 */
package com.Belnofen.WoodenLetter.program;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.adapter.GenericAdapter;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.Belnofen.WoodenLetter.feature.LocaleWrapper;
import com.Belnofen.WoodenLetter.program.shortlink.ShortLinkGenerator;
import com.Belnofen.WoodenLetter.util.Downloader;
import com.Belnofen.WoodenLetter.util.HttpRequester;
import com.Belnofen.WoodenLetter.util.JsonUtils;
import com.Belnofen.WoodenLetter.util.ShareDialog;
import com.Belnofen.WoodenLetter.view.SnackbarHelper;
import com.song.woodbox.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

public class ZhihuVideoActivity extends Activity {

    /**
     * Set to this in onCreate; the callback and the worker lambdas use it for context, strings and
     * the UI thread.
     */
    Activity activity;
    /**
     * The last 【…】 match from the shared text, brackets included; it stays null when there is none
     * and is passed into the share strings.
     */
    String videoTitle;


    /**
     * Builds one numbered label per video for the checklist, counting from 1; for 3 it formats the
     * select string with 1, 2 and 3.
     */
    public List<String> buildPageLabels(int number) {
        List<String> list = new ArrayList<>();

        for (int n = 0; n < number; n++) {
            list.add(activity.getString(R.string.zhihu_video_select, n + 1));
        }
        return list;
    }

    public void loadZhihuPage(String url) {
        // The snackbar attaches to the activity's content view, and handleResponse dismisses it.
        ViewGroup container = findViewById(android.R.id.content);
        SnackbarHelper progress = new SnackbarHelper(activity, container)
                .setMessage(R.string.loading)
                .show();
        new HttpRequester(activity)
                .setApiPath("zhihu")
                .addParam("url", url)
                .setResponseListener(new HttpRequester.ResponseCallback() {
                    // While true, closing a bound dialog leaves the activity open so a share in
                    // progress can finish.
                    private boolean busy;
                    // Filled from the response in handleResponse; the download and share paths
                    // index into it by list position.
                    List<String> pageUrls = null;

                    private void startSharing() {
                        // Set before the worker starts, so a dialog closing now does not finish
                        // the activity.
                        busy = true;
                        ViewGroup container = findViewById(android.R.id.content);
                        SnackbarHelper progress = new SnackbarHelper(activity, container)
                                .setMessage(R.string.sharing)
                                .show();
                        new Thread(() -> {
                            // The short link is fetched off the UI thread.
                            generateShortLink(progress);
                        }).start();
                    }

                    private void onCancelled(DialogInterface dialog) {
                        if (!busy) {
                            finish();
                        }
                    }

                    // Once the ShareDialog listener fires, busy is cleared and the dialog gets the
                    // same close handling, so closing it ends the activity.
                    private void onMultiShareShown(ShareDialog shareDialog) {
                        ActionDialog dialog = shareDialog.getDialog();
                        busy = false;
                        bindDialogListeners(dialog);
                    }

                    private void generateShortLink(SnackbarHelper progress) {
                        // The single-video path always shares the first and only URL.
                        String shortLink = new ShortLinkGenerator(activity).setLongUrl(pageUrls.get(0)).fetchShortUrl();
                        activity.runOnUiThread(() -> shareSingleLink(progress, shortLink));
                    }


                    // Back on the UI thread, the title and the short link fill the share text.
                    private void shareSingleLink(SnackbarHelper progress, String shortLink) {
                        progress.dismiss();
                        ShareDialog shareDialog = new ShareDialog(activity)
                                .setShareData(activity.getString(R.string.zhihu_single_video_share
                                        , videoTitle, shortLink));
                        shareDialog.share();
                        // The listener is set after share(); when it fires, it runs
                        // onSingleShareShown.
                        shareDialog.setListener(() -> onSingleShareShown(shareDialog));
                    }

                    private void shareText(SnackbarHelper progress, StringBuffer sb) {
                        progress.dismiss();
                        ShareDialog shareDialog = new ShareDialog(activity);
                        shareDialog.setShareData(sb).share();
                        shareDialog.setListener(() -> onMultiShareShown(shareDialog));
                    }


                    private void handleResponse(SnackbarHelper progress, ResponseBody response) {
                        progress.dismiss();
                        try {
                            // An IOException leaves pageUrls unset, so the response then counts as
                            // having no video.
                            String result = response.string();
                            pageUrls = JsonUtils.jsonToList(result);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        // No videos shows a message and closes; exactly one offers download or
                        // share directly; more opens a checklist.
                        if (pageUrls == null || pageUrls.size() == 0) {
                            Toast.makeText(activity, R.string.page_not_video, Toast.LENGTH_SHORT).show();
                            finish();
                        } else if (pageUrls.size() == 1) {
                            ActionDialog fileDialog = new ActionDialog(activity)
                                    .setTitleRes(R.string.zhihu_video)
                                    .setIconRes(R.drawable.ic_videocam_white_24dp)
                                    .setMessageRes(R.string.zhihu_one_video_msg)
                                    .setPositiveButton(R.string.download, () -> {
                                        downloadSingle();
                                    })
                                    .setNegativeButton(R.string.share, () -> {
                                        startSharing();
                                    });
                            fileDialog.show();
                            bindDialogListeners(fileDialog);
                        } else {
                            // Holds the chosen list positions in the order they were ticked, and
                            // download and share follow that order.
                            List<Integer> selectedNumbers = new ArrayList<>();
                            GenericAdapter<String> adapter = new GenericAdapter<String>(activity
                                    , buildPageLabels(pageUrls.size())
                                    , R.layout.list_item_checked) {
                                // Adds the position to the selection or removes it, updating the check mark.
                                private void toggleSelection(List<Integer> selected, int pos, CheckedTextView item, View v) {
                                    if (selected.contains(pos)) {
                                        // The value's index is looked up first because remove(pos)
                                        // on a List<Integer> would pick the int overload and
                                        // remove by index.
                                        selected.remove(selected.indexOf(pos));
                                        item.setChecked(false);
                                    } else {
                                        item.setChecked(true);
                                        selected.add(pos);
                                    }
                                }

                                @Override
                                public void onBindViewHolder(GenericHolder holder, int pos) {
                                    CheckedTextView item = holder.findView(android.R.id.text1);
                                    // Holders are reused, so the check mark is set from
                                    // selectedNumbers on every bind rather than kept in the view.
                                    item.setChecked(selectedNumbers.contains(pos));
                                    item.setText(items.get(pos));
                                    holder.itemView
                                            .setOnClickListener(v -> toggleSelection(selectedNumbers, pos, item, v));
                                }
                            };

                            ActionDialog dialog = new ActionDialog(activity)
                                    .setTitleRes(R.string.choice_video)
                                    .setIconRes(R.drawable.ic_videocam_white_24dp)
                                    .setAdapter(adapter);
                            bindDialogListeners(dialog);
                            dialog.setPositiveButton(R.string.download, () -> {
                                // Starts one download per ticked position; with nothing ticked,
                                // nothing is downloaded.
                                downloadSelected(selectedNumbers);
                            });
                            dialog.setNegativeButton(R.string.share, () -> {
                                startMultiShare(selectedNumbers);
                            });
                            dialog.show();
                        }

                    }

                    private void startMultiShare(List<Integer> selectedNumbers) {
                        // Same guard as in startSharing, kept on until the ShareDialog listener
                        // fires.
                        busy = true;
                        ViewGroup container = activity.findViewById(android.R.id.content);
                        SnackbarHelper progress = new SnackbarHelper(activity, container)
                                .setMessage(R.string.sharing)
                                .show();
                        new Thread(() -> {
                            buildShareText(selectedNumbers, progress);
                        }).start();
                    }

                    private void buildShareText(List<Integer> selectedNumbers, SnackbarHelper progress) {

                        // The text is a header with the title, then one short link per chosen
                        // video followed by a blank line, then a closing line. With nothing
                        // chosen, only the header and the closing line remain.
                        StringBuffer sb = new StringBuffer();
                        sb.append(activity.getString(R.string.share_videos_from_zhihu, videoTitle));
                        for (int number : selectedNumbers) {
                            // Each short link is fetched in turn on this worker thread, so the
                            // wait grows with the number of videos.
                            sb.append(
                                    new ShortLinkGenerator(activity).setLongUrl(pageUrls.get(number)).fetchShortUrl()
                            );
                            sb.append("\n\n");
                        }
                        sb.append(activity.getString(R.string.share_video_from_woodbox));
                        // The finished text goes back to the UI thread for the share dialog.
                        activity.runOnUiThread(() -> shareText(progress, sb));
                    }

                    private void downloadSingle() {
                        new Downloader
                                .DownloadBuilder(activity)
                                .setUrl(pageUrls.get(0))
                                .start();
                    }

                    // Runs when any bound dialog is dismissed; busy decides whether the activity
                    // ends with it.
                    private void onDismissed(DialogInterface dialog) {
                        if (!busy) {
                            finish();
                        }
                    }

                    // Same as the multi-share case: busy is cleared and the share dialog's closing
                    // now finishes the activity.
                    private void onSingleShareShown(ShareDialog shareDialog) {
                        ActionDialog dialog = shareDialog.getDialog();
                        busy = false;
                        bindDialogListeners(dialog);
                    }

                    private void downloadSelected(List<Integer> selectedNumbers) {
                        for (int number : selectedNumbers) {
                            new Downloader
                                    .DownloadBuilder(activity)
                                    .setUrl(pageUrls.get(number))
                                    .start();
                        }
                    }

                    // Dismissal and cancel both route to the busy check, so any dialog bound here
                    // can end the activity.
                    public void bindDialogListeners(ActionDialog dialog) {
                        dialog.setOnDismissListener(this::onDismissed);
                        dialog.setOnCancelListener(this::onCancelled);
                    }

                    @Override
                    public void onResponse(ResponseBody response) {
                        // The response is handled on the UI thread because handling it shows
                        // dialogs and toasts.
                        activity.runOnUiThread(() -> handleResponse(progress, response));
                    }

                }).enqueue();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The activity's resources then resolve through the context LocaleWrapper returns.
        super.attachBaseContext(new LocaleWrapper(newBase).getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        String action = intent.getAction();
        String type = intent.getType();
        // Only ACTION_SEND with type text/plain is processed. Any other intent, or text without a
        // zhihu link, closes the screen without loading anything.
        if (Intent.ACTION_SEND.equals(action) && type != null) {
            if ("text/plain".equals(type)) {
                String sharedUrl = intent.getStringExtra(Intent.EXTRA_TEXT);
                // WEB_URL is used to find links inside free text.
                Matcher urlMatcher = Patterns.WEB_URL.matcher(sharedUrl);
                // Only shared text that contains a link (not a bare link) is handled
                if (urlMatcher.matches()) {
                    finish();
                } else {
                    while (urlMatcher.find()) {
                        String url = urlMatcher.group();
                        // Matches the shortest text between 【 and 】, brackets included.
                        String pattern = "【.*?】";
                        Pattern r = Pattern.compile(pattern);
                        // The first zhihu link starts the load; other links are passed over.
                        if (url.startsWith("https://www.zhihu.com")) {
                            Matcher m = r.matcher(sharedUrl);
                            // Every match overwrites videoTitle, so the last bracketed part wins:
                            // for 【a】 … 【b】 the title is 【b】.
                            while (m.find()) {
                                videoTitle = m.group(0);
                            }
                            loadZhihuPage(url);
                            // Returning skips the finish at the end, so the activity stays open
                            // for the load.
                            return;
                        }
                    }
                }
            }
        }
        // Reached for any other intent, for a bare link, or for text without a zhihu link.
        finish();
    }
}
