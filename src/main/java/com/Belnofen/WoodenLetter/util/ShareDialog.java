/*
 * Shows the app's own chooser for sharing. share() passes the payload to ShareBuilder with this
 * object as the IntentCallback, handle() receives the built intent on ShareBuilder's worker thread
 * and moves to the UI thread, and showDialog lists every activity that accepts the intent in a
 * three-column grid. Tapping an entry targets that app's package on the same intent, starts it and
 * dismisses the dialog. shareIntent and dialog are set during that flow and read later by the
 * adapter's click handler.
 */
package com.Belnofen.WoodenLetter.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Belnofen.WoodenLetter.adapter.DataAdapter;
import com.Belnofen.WoodenLetter.dialog.ActionDialog;
import com.song.woodbox.R;

import java.util.List;

public class ShareDialog implements IntentCallback {
    private Activity activity;
    private OnCompletedListener listener;
    /**
     * Set by setBitmap or setShareData; the last call wins.
     */
    private Object shareData;
    private Intent shareIntent;

    private ActionDialog dialog;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static ShareDialog of(Activity activity) {
        return new ShareDialog(activity);
    }

    /**
     * Flags 0 means all matching activities are listed, not only those in the default category.
     */
    private List<ResolveInfo> queryActivities(Intent shareIntent) {
        return activity.getPackageManager()
                .queryIntentActivities(shareIntent, 0);
    }

    /**
     * Must run on the UI thread. onCompleted fires once the dialog is shown, not after an app is
     * picked.
     */
    private void showDialog() {
        List<ResolveInfo> activities = queryActivities(shareIntent);
        dialog = new ActionDialog(activity);
        dialog.setTitle(R.string.share_to);
        ShareAdapter shareAdapter = new ShareAdapter(activities);
        dialog.setAdapter(shareAdapter);
        dialog.setLayoutManager(new GridLayoutManager(activity, 3));
        dialog.show();
        if (listener != null)
            listener.onCompleted();
    }

    /**
     * Null until the intent has been built and showDialog has run.
     */
    public ActionDialog getDialog() {
        return dialog;
    }

    public ShareDialog setBitmap(Bitmap bitmap) {
        shareData = bitmap;
        return this;
    }

    public ShareDialog setListener(OnCompletedListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareDialog setShareData(Object object) {
        shareData = object;
        return this;
    }

    @Override
    public void handle(Intent shareIntent) {
        this.shareIntent = shareIntent;
        activity.runOnUiThread(this::showDialog);
    }

    /**
     * Returns at once; the dialog appears later, on the UI thread.
     */
    public void share() {
        ShareBuilder.of(shareData).setListener(this)
                .share();
    }

    private class ShareAdapter extends DataAdapter<ResolveInfo, ShareAdapter.ShareViewHolder> {

        PackageManager packageManager;


        /**
         * Keeps one PackageManager for loading each row's label and icon.
         */
        ShareAdapter(List<ResolveInfo> datas) {
            super(datas);
            packageManager = activity.getPackageManager();
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            return new ShareViewHolder(activity.getLayoutInflater()
                    .inflate(R.layout.list_item_share, parent, false));
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int i) {
            ResolveInfo info = items.get(i);
            holder.labelView.setText(info.loadLabel(packageManager));
            Drawable drawable = info.loadIcon(packageManager);
            holder.iconView.setImageDrawable(drawable);
        }

        protected class ShareViewHolder extends RecyclerView.ViewHolder {
            private TextView labelView;
            private ImageView iconView;

            public ShareViewHolder(View itemView) {
                super(itemView);
                labelView = itemView.findViewById(R.id.app_name_tvw);
                iconView = itemView.findViewById(R.id.app_icon_ivw);
                itemView.setOnClickListener(this::onItemClick);
            }

            /**
             * setPackage changes the shared intent itself, so it goes only to the tapped app; the
             * dialog is then closed.
             */
            private void onItemClick(View view) {
                activity.startActivity(shareIntent.setPackage(items.get(getAdapterPosition())
                        .activityInfo.packageName));
                dialog.dismiss();
            }
        }
    }

    public interface OnCompletedListener {
        void onCompleted();
    }

}
