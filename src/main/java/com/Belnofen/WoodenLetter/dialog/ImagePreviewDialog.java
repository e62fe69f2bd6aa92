/*
 * Shows one or more images full screen in a swipeable, zoomable pager, with a "current/total"
 * label and a back button that closes the dialog. The caller sets the images and the starting
 * page, then calls show(). show() builds one ImageViewTouch per image, and pages get their
 * pictures lazily through loadPage when the pager scrolls. Long-pressing an http or https image
 * offers to download it into the picture folder, using the Downloader and toasts for progress.
 */
package com.Belnofen.WoodenLetter.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.Belnofen.WoodenLetter.adapter.ViewPagerAdapter;
import com.Belnofen.WoodenLetter.util.Downloader;
import com.Belnofen.WoodenLetter.util.AppUtil;
import com.Belnofen.WoodenLetter.util.FileHelper;
import com.Belnofen.WoodenLetter.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.song.woodbox.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

public class ImagePreviewDialog
{
    private Activity activity;
    private android.support.v7.app.AlertDialog.Builder builder;
    private android.support.v7.app.AlertDialog dialog;
    private TextView pageNumberView;
    private ViewPager viewPager;
    private ViewPagerAdapter adapter;
    private List<View> pageViews;
    /**
     * Indices already given a picture, so that loadPage never binds the same page twice.
     */
    private ArrayList<Integer> loadedPages;
    /**
     * Zero-based index of the shown page, set by setCurrentPage before show() and by
     * onPageSelected afterwards.
     */
    int currentPage;
    private int pageCount;
    /**
     * Raw list whose elements are either Bitmap objects or anything Glide can load; the same list
     * from setImages is kept, not a copy.
     */
    private List images;

    public ImagePreviewDialog(Activity activity)
    {
        this.loadedPages = new ArrayList<>();
        this.activity = activity;
        builder = new android.support.v7.app.AlertDialog.Builder(activity, R.style.DefaultTheme);
        ViewGroup dialogView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.dialog_image_preview, null);
        viewPager = dialogView.findViewById(R.id.view_pager);
        // The decor view size is read at construction, so the minimum size is whatever the
        // activity window measures at that moment.
        View decorView = this.activity.getWindow().getDecorView();
        int activityHeight = decorView.getHeight(),
                activityWidth = decorView.getWidth();
        viewPager.setMinimumHeight(activityHeight);
        viewPager.setMinimumWidth(activityWidth);
        builder.setView(dialogView);
        AppCompatImageView backIvw = dialogView.findViewById(R.id.back_ivw);
        backIvw.setOnClickListener(view -> dismissDialog(view));
        pageNumberView = dialogView.findViewById(R.id.pageNumTvw);
    }

    private void dismissDialog(View view)
    {
        // Uses the dialog created in show(), so the back button only works after show() has run.
        dialog.dismiss();
    }

    private void saveImage(Object image, DialogInterface dialog, int which)
    {
        Toast.makeText(activity, R.string.downloading, Toast.LENGTH_SHORT).show();
        // Each save goes to a new file named from the current timestamp with a .png suffix, under
        // the "browser" picture directory; the image object's toString() is used as the URL.
        new Downloader.DownloadBuilder(activity).setSavePath(FileHelper.getPictureDir("browser").getAbsolutePath() + '/' + AppUtil.getTimestamp() + ".png").setUrl(image.toString()).setCallback(new Downloader.DownloadCallback()
        {
            @Override
            public void onSuccess(String filepath)
            {
                // The toasts are posted through runOnUiThread because the download callbacks are
                // not assumed to arrive on the main thread.
                activity.runOnUiThread(() -> showCompleteToast());
            }

            @Override
            public void onError(okhttp3.Call call, Exception e)
            {
                activity.runOnUiThread(() -> showErrorToast(e));
            }

            private void showErrorToast(Exception e)
            {
                Toast.makeText(activity, activity.getString(R.string.download_error) + ": " + e.toString(), Toast.LENGTH_SHORT).show();
            }

            private void showCompleteToast()
            {
                Toast.makeText(activity, R.string.download_complete, Toast.LENGTH_SHORT).show();
            }
        }).start();
    }

    private boolean onImageLongClick(ImageViewTouch touch,
                                     View v)
    {
        // Asks the adapter for the touched view's position and uses it as the index into images,
        // so pageViews and images must stay in the same order.
        int currentPage = adapter.getItemPosition(touch);
        Object image = images.get(currentPage);
        if (image instanceof String)
        {
            String uri = (String) image;
            // Only String links with an http or https scheme get the save prompt; Bitmaps and
            // other sources are ignored, though the long click is still consumed.
            if (uri.startsWith("http://") || uri.startsWith("https://"))
            {
                new android.support.v7.app.AlertDialog.Builder(activity)
                        .setTitle(R.string.prompt)
                        .setMessage(R.string.need_save_img)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> saveImage(image, dialog, which))
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        }
        // Returning true consumes the long press in every case, so no other long-click handling
        // runs.
        return true;
    }

    @SuppressLint("SetTextI18n")
    private void updatePageNumber()
    {
        // Addition runs left to right before the string join, so with currentPage 2 and pageCount
        // 5 the label reads "3/5".
        pageNumberView.setText(currentPage + 1 + "/" + pageCount);
    }

    private void loadPage(int pageIndex)
    {
        // Guards the recursion below: each new page visits both neighbours, so the first call
        // spreads outward until every page is bound. For example, loadPage(2) on five pages binds
        // 2, 1, 0, 3 and 4, and the list stops revisits.
        if (!loadedPages.contains(pageIndex))
        {
            ImageView v = (ImageView) pageViews.get(pageIndex);
            final Object o = images.get(pageIndex);
            // Bitmaps are set directly, and every other source is handed to Glide, which loads it
            // asynchronously into the view.
            if (o instanceof Bitmap)
            {
                v.setImageBitmap((Bitmap) o);
            }
            else
            {
                Glide.with(activity).load(o).into(v);
            }
            loadedPages.add(pageIndex);
            // load the prev and next page
            if (pageIndex != 0)
            {
                loadPage(pageIndex - 1);
            }
            if (pageIndex + 1 < pageViews.size())
            {
                loadPage(pageIndex + 1);
            }
        }
    }

    public ImagePreviewDialog show()
    {
        // The dialog only exists from here on, and the window is stretched to MATCH_PARENT after
        // showing so that the preview fills the screen.
        dialog = builder.show();
        Window w = dialog.getWindow();
        assert w != null;
        ScreenUtil.makeStatusBarTransparent(w);
        w.setWindowAnimations(android.R.style.Animation_Dialog);
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        w.setAttributes(lp);
        pageViews = new ArrayList<>();
        // Page views are built from pageCount at this point, so setImage or setImages must be
        // called before show(); with no images the pager stays empty.
        for (int i = 0; i < pageCount; ++i)
        {
            ImageViewTouch imageViewTouch = new ImageViewTouch(activity);
            imageViewTouch.setDisplayType(it.sephiroth.android.library.imagezoom.ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
            // The lambda captures this particular view, so the long-click handler can map it back
            // to its page index.
            imageViewTouch.setOnLongClickListener(v -> onImageLongClick(imageViewTouch, v));
            pageViews.add(imageViewTouch);
        }
        adapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageScrollStateChanged(int state)
            {
            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset,
                                       int positionOffsetPixels)
            {
                // Loading happens on scroll callbacks rather than on selection, so pictures get
                // bound as soon as the pager starts moving.
                if (position < pageViews.size())
                {
                    loadPage(position);
                }
            }

            @Override
            public void onPageSelected(int position)
            {
                currentPage = position;
                updatePageNumber();
            }
        });
        // The label is also refreshed directly, because onPageSelected is the only place that
        // updates it and it may not fire for the starting item.
        viewPager.setCurrentItem(currentPage);
        updatePageNumber();
        return this;
    }

    public ImagePreviewDialog setCurrentPage(int imagePosition)
    {
        // Only recorded here; it takes effect when show() calls setCurrentItem.
        this.currentPage = imagePosition;
        return this;
    }

    public ImagePreviewDialog setImage(Object imageLink)
    {
        // Wraps a single source in a fresh list, so the dialog shows exactly one page.
        this.images = new ArrayList<>();
        images.add(imageLink);
        this.pageCount = 1;
        return this;
    }

    public ImagePreviewDialog setImages(List imageLinks)
    {
        this.images = imageLinks;
        // The page count is captured now, so later changes to the caller's list size are not
        // reflected in the page views.
        this.pageCount = images.size();
        return this;
    }
}
