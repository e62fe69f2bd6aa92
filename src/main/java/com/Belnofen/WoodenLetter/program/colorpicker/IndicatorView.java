/*
 * Draws a crosshair inside two concentric rings in one color and moves itself, through its
 * translation, as it is dragged. The activity reads that translation to find the point to sample
 * and calls setColor to switch the drawing color for contrast.
 */
package com.Belnofen.WoodenLetter.program.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.Belnofen.WoodenLetter.util.ScreenUtil;

public class IndicatorView extends View {

  private int color = Color.GRAY;
  /**
   * Touch point at ACTION_DOWN in the view's own coordinates; it stays fixed for the whole drag.
   */
  float lastTouchX;
  float lastTouchY;
  private int width, height;
  private int strokeWidth = ScreenUtil.dp2px(getContext(), 8);
  private int padding = ScreenUtil.dp2px(getContext(), 4);

  public IndicatorView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    Paint dottedPaint = new Paint();
    dottedPaint.setColor(color);
    dottedPaint.setStrokeWidth(3);
    dottedPaint.setAntiAlias(true);
    Paint paint = new Paint();
    paint.setColor(color);
    paint.setAntiAlias(true);
    paint.setStrokeWidth(strokeWidth);
    paint.setStyle(Paint.Style.STROKE);
    canvas.drawLine(width / 2, padding, width / 2, height - padding, dottedPaint);
    canvas.drawLine(padding, height / 2, width - padding, height / 2, dottedPaint);
    // At density 1 with width 80, stroke 8 and padding 4, the inner ring has radius 32 and covers
    // 28–36. The fainter outer ring has radius 36 and covers 32–40, half overlapping the inner
    // ring.
    canvas.drawCircle(width / 2, height / 2, width / 2 - strokeWidth / 2 - padding, paint);
    paint.setAlpha(155);
    canvas.drawCircle(width / 2, height / 2, width / 2 - padding, paint);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    int size = MeasureSpec.getSize(widthMeasureSpec);
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int height = MeasureSpec.getSize(heightMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);

    if (widthMode == MeasureSpec.EXACTLY) {
      width = size;
    } else {
      // Without an EXACTLY spec, each side is 32 dp whatever the AT_MOST limit is.
      width = ScreenUtil.dp2px(getContext(), 32);
    }
    if (heightMode == MeasureSpec.EXACTLY) {
      this.height = height;
    } else {
      this.height = ScreenUtil.dp2px(getContext(), 32);
    }
    setMeasuredDimension(width, this.height);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        lastTouchX = event.getX();
        lastTouchY = event.getY();
        break;
      case MotionEvent.ACTION_MOVE:
        final float x = event.getX();
        final float y = event.getY();

        // The view moves with the finger, so the local x returns to lastTouchX: down at 40, a move
        // to local 50 gives dx 10, and once the view has shifted the same finger reads 40 again,
        // giving dx 0.
        final float dx = x - lastTouchX;
        final float dy = y - lastTouchY;
        // getX() is left plus translationX, so this adds exactly dx to the translation only when
        // the view's left is 0.
        setTranslationX(getX() + dx);
        setTranslationY(getY() + dy);
        break;
      default:
        break;
    }
    // Consuming every event, including ACTION_DOWN, keeps the following MOVE events coming to this
    // view.
    return true;
  }

  public void setColor(int color) {
    // Redraws only when the color actually changes, since updateColor calls this on every sample.
    if (this.color != color) {
      this.color = color;
      invalidate();
    }
  }
}
