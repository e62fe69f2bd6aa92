// Stand-in for DiscreteSeekBar (org.adw.library.widgets.discreteseekbar), which no registry
// serves: a seek bar of whole values from min to max, with a thumb that shows the value while it
// is dragged. From layouts it reads the integer attributes dsb_min, dsb_max and dsb_value.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class DiscreteSeekBar extends View {

    public interface OnProgressChangeListener {
        void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void onStartTrackingTouch(DiscreteSeekBar seekBar);

        void onStopTrackingTouch(DiscreteSeekBar seekBar);
    }

    private int min = 0;
    private int max = 100;
    private int progress = 0;
    private int scrubberColor = 0xFF009688;
    private int thumbColor = 0xFF009688;
    private int indicatorColor = 0xFF009688;
    private boolean dragging;
    private OnProgressChangeListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public DiscreteSeekBar(Context context) {
        this(context, null);
    }

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
        if (attrs != null) {
            for (int i = 0; i < attrs.getAttributeCount(); i++) {
                // Attributes are matched by name alone, in any namespace, straight from the layout
                // tag. DiscreteSeekBar reads them through obtainStyledAttributes, so values given
                // in a style or theme count there but are ignored in this stub.
                String name = attrs.getAttributeName(i);
                if ("dsb_min".equals(name)) {
                    min = attrs.getAttributeIntValue(i, min);
                } else if ("dsb_max".equals(name)) {
                    max = attrs.getAttributeIntValue(i, max);
                } else if ("dsb_value".equals(name)) {
                    progress = attrs.getAttributeIntValue(i, progress);
                }
            }
            progress = Math.max(min, Math.min(max, progress));
        }
    }

    public void setMin(int min) {
        this.min = min;
        if (max < min) {
            max = min;
        }
        setProgress(progress);
    }

    public void setMax(int max) {
        this.max = max;
        if (min > max) {
            min = max;
        }
        setProgress(progress);
    }

    public void setProgress(int value) {
        setProgress(value, false);
    }

    public int getProgress() {
        return progress;
    }

    public void setScrubberColor(int color) {
        scrubberColor = color;
        invalidate();
    }

    public void setThumbColor(int thumbColor, int indicatorColor) {
        this.thumbColor = thumbColor;
        this.indicatorColor = indicatorColor;
        invalidate();
    }

    public void setOnProgressChangeListener(OnProgressChangeListener listener) {
        this.listener = listener;
    }

    private void setProgress(int value, boolean fromUser) {
        value = Math.max(min, Math.min(max, value));
        if (value != progress) {
            progress = value;
            if (listener != null) {
                listener.onProgressChanged(this, progress, fromUser);
            }
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = getPaddingTop() + getPaddingBottom() + (int) (40 * density);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    private float trackLeft() {
        return getPaddingLeft() + 16 * density;
    }

    private float trackWidth() {
        return Math.max(1, getWidth() - getPaddingRight() - 16 * density - trackLeft());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = trackLeft();
        float width = trackWidth();
        float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float x = left + (max == min ? 0 : width * (progress - min) / (max - min));
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.GRAY);
        canvas.drawLine(x, y, left + width, y, paint);
        paint.setColor(scrubberColor);
        canvas.drawLine(left, y, x, y, paint);
        // While dragging, the value is drawn inside an enlarged thumb on the bar itself.
        // DiscreteSeekBar instead shows it in a floating marker that pops up above the thumb.
        if (dragging) {
            paint.setColor(indicatorColor);
            canvas.drawCircle(x, y, 14 * density, paint);
            paint.setColor(Color.WHITE);
            canvas.drawText(String.valueOf(progress), x, y - (paint.descent() + paint.ascent()) / 2, paint);
        } else {
            paint.setColor(thumbColor);
            canvas.drawCircle(x, y, 6 * density, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = true;
                getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) {
                    listener.onStartTrackingTouch(this);
                }
                // fall through: the touch point sets the value
            case MotionEvent.ACTION_MOVE:
                float fraction = Math.max(0, Math.min(1, (event.getX() - trackLeft()) / trackWidth()));
                setProgress(min + Math.round(fraction * (max - min)), true);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                invalidate();
                if (listener != null) {
                    listener.onStopTrackingTouch(this);
                }
                return true;
            default:
                return true;
        }
    }
}
