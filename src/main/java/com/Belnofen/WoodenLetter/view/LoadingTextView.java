package com.Belnofen.WoodenLetter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.Belnofen.WoodenLetter.res.StyleAttrs;
import com.song.woodbox.R;

/**
 * Text view that appends a dot to its text every 300 ms while its worker thread runs, giving an
 * animated loading effect. The worker ends when the view is detached from its window.
 */
public class LoadingTextView extends AppCompatTextView {
    Handler handler;
    LoadingThread loadingThread;
    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Text changes are posted to the main looper because the worker thread must not touch the
        // view directly.
        handler=new Handler(context.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                setText(msg.obj.toString());
                super.handleMessage(msg);
            }
        };
        loadingThread=new LoadingThread();
        TypedArray a=context.obtainStyledAttributes(attrs, StyleAttrs.LoadingTextView);
        // Attribute index 0 starts the animation right away; it defaults to false.
        boolean isLoading = a.getBoolean(R.styleable.LoadingTextView_loading, false);
        a.recycle();
        if (isLoading) loadingThread.start();
    }

    public void toggleLoading() {
        // A Thread can be started only once, so this starts it only while it is still new. Later
        // calls resume a paused animation or pause a running one.
        if (loadingThread.getState() == Thread.State.NEW){
            loadingThread.start();
        }
        else if (loadingThread.isPaused()){
            loadingThread.resumeLoading();
        }
        else loadingThread.pause();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends the worker, so it no longer posts text or holds the view.
        loadingThread.interrupt();
        super.onDetachedFromWindow();
    }

    public String getStringText() {
        return getText().toString();
    }

    private class LoadingThread extends Thread{
        private volatile boolean paused;
        /**
         * Blocks on the thread's own monitor while paused, until resumeLoading notifies it.
         */
        private void waitIfPaused(){
            synchronized (this){
                try {
                    if (paused) this.wait();
                } catch (InterruptedException e) {
                    // keeps the interrupt, so run() ends
                    interrupt();
                }
            }
        }
        public void pause(){
            paused=true;
        }
        public synchronized void resumeLoading(){
            paused=false;
            notify();
        }
        public boolean isPaused() {
            return paused;
        }
        @Override
        public void run() {
            while (!isInterrupted()){
                if (paused)waitIfPaused();
                else {
                    Message message = new Message();
                    String tempStr = getStringText();
                    // once three dots are shown, remove the dots and start over
                    if (tempStr.endsWith("..."))
                        message.obj = tempStr.replaceAll("\\.$*?", "");
                    else
                        message.obj = getStringText() + ".";
                    // Each tick sends one message, and the next tick reads whatever text the view
                    // holds by then.
                    handler.sendMessage(message);
                    try {
                        //noinspection BusyWait
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        interrupt();
                    }
                }
            }
        }
    }
}
