package com.Belnofen.WoodenLetter.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.Belnofen.WoodenLetter.res.StyleAttrs;

/**
 * Text view that appends a dot to its text every 300 ms while its worker thread runs, giving an
 * animated loading effect.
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
        boolean isLoading = a.getBoolean(0, false);
        if (isLoading) loadingThread.start();
    }

    public void toggleLoading() {
        // A Thread can be started only once, so this starts it only when run() has not yet marked
        // it running.
        if (!loadingThread.isRunning()){
            loadingThread.start();
        }
        else if (loadingThread.isPaused()){
            loadingThread.pause();
        }
    }

    public String getStringText() {
        return getText().toString();
    }

    private class LoadingThread extends Thread{
        private boolean paused,running;
        /**
         * Blocks on the thread's own monitor until something calls notify on it.
         */
        private void waitIfPaused(){
            synchronized (this){
                try {
                    this.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        public void pause(){
            paused=true;
        }
        public boolean isPaused() {
            return paused;
        }
        public boolean isRunning() {
            return running;
        }
        @Override
        public void run() {
            running=true;
            while (true){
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
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
