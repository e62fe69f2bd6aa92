package com.Belnofen.WoodenLetter.program.ruler;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.Belnofen.WoodenLetter.BaseActivity;

/**
 * A full-screen ruler along the long edge of the screen.
 */
public class RulerActivity extends BaseActivity {

    @Override
    protected void initView() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(new RulerView(this));
    }

    /**
     * Marks hang from the top edge, one a millimetre, spaced by the display's real horizontal
     * density: xdpi / 25.4 pixels a millimetre. Each centimetre mark is the longest and numbered,
     * each half centimetre is of middle length.
     */
    static class RulerView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final float pxPerMm;

        RulerView(Context context) {
            super(context);
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            pxPerMm = metrics.xdpi / 25.4f;
            paint.setColor(Color.BLACK);
            paint.setStrokeWidth(Math.max(1, metrics.density));
            paint.setTextSize(14 * metrics.scaledDensity);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            for (int mm = 0; mm * pxPerMm <= getWidth(); mm++) {
                float x = mm * pxPerMm;
                float length = (mm % 10 == 0 ? 6 : mm % 5 == 0 ? 4.5f : 3) * pxPerMm;
                canvas.drawLine(x, 0, x, length, paint);
                if (mm % 10 == 0)
                    canvas.drawText(String.valueOf(mm / 10), x + paint.getStrokeWidth() * 2, length + paint.getTextSize(), paint);
            }
        }
    }
}
