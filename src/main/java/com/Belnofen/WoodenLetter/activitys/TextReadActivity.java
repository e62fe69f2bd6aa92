/*
 * Shows a title and body text passed as the intent extras "title" and "content" in a full-screen
 * reader. The "more" icon opens a popup menu whose single Copy item puts the body on the
 * clipboard.
 */
package com.Belnofen.WoodenLetter.activitys;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.BaseActivity;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.song.woodbox.R;

public class TextReadActivity extends BaseActivity {
    /**
     * Left empty because onCreate sets the layout and fills the views itself.
     */
    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_text_read);
        TextView titleTv = findViewById(R.id.title_tvw);
        titleTv.setText(getIntent().getStringExtra("title"));

        TextView contentTv = findViewById(R.id.contentTvw);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // setLetterSpacing exists only from API 21, so older devices use the default spacing.
            contentTv.setLetterSpacing(0.15f);
        }
        contentTv.setText(getIntent().getStringExtra("content"));

        ImageView moreView = findViewById(R.id.more_ivw);

        moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCopyMenu(contentTv, v);
            }
        });
    }

    private void showCopyMenu(TextView textView, View v) {
        PopupMenu popupMenu = new PopupMenu(activity, v);
        Menu menu = popupMenu.getMenu();
        menu.add(R.string.copy);
        popupMenu.setOnMenuItemClickListener(item -> onCopyMenuItem(textView, item));
        popupMenu.show();
    }

    private boolean onCopyMenuItem(TextView textView, MenuItem menuItem) {
        // The item is matched by its title, since it was added without an id.
        if (menuItem.getTitle().equals(activity.getString(R.string.copy))) {
            AppUtil.copyToClipboard(textView.getText().toString());
            Toast.makeText(activity, R.string.copy_completed, Toast.LENGTH_SHORT).show();
        }
        // Returns false, reporting the click as not consumed.
        return false;
    }
}
