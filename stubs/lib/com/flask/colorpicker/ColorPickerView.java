// Stand-in for QuadFlask colorpicker's ColorPickerView (com.flask.colorpicker), which no registry
// serves: a wheel of colour dots, hue round the wheel and saturation out from the white centre;
// a touch selects the colour under it and tells the listeners.
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ColorPickerView extends View {

    /** FLOWER: dots that grow towards the rim; CIRCLE: dots of one size. */
    public enum WHEEL_TYPE {
        FLOWER,
        CIRCLE
    }

    private WHEEL_TYPE wheelType = WHEEL_TYPE.FLOWER;
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private final float[] hsv = {0f, 0f, 1f};
    private final List<OnColorChangedListener> listeners = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorPickerView(Context context) {
        super(context);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Selects the color; updateText is for a linked text field, which this view has none of. */
    public void setColor(int color, boolean updateText) {
        selectedColor = color;
        Color.colorToHSV(color, hsv);
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void addOnColorChangedListener(OnColorChangedListener listener) {
        listeners.add(listener);
    }

    public void setWheelType(WHEEL_TYPE wheelType) {
        this.wheelType = wheelType;
        invalidate();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int square = width - getPaddingLeft() - getPaddingRight() + getPaddingTop() + getPaddingBottom();
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
                ? square : Math.min(square, MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(width, height);
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    /** Distance between rings; the outermost ring, at saturation 1, lies density-1 steps out. */
    private float ringStep() {
        int size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        return Math.max(0, size) / 2f / (density - 0.5f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float step = ringStep();
        float cx = centerX();
        float cy = centerY();
        float[] dotHsv = {0f, 0f, 1f};
        for (int ring = 0; ring < density; ring++) {
            float radius = ring * step;
            dotHsv[1] = ring / (float) (density - 1);
            int count = ring == 0 ? 1 : Math.max(6, (int) (2 * Math.PI * radius / step));
            float dotRadius = wheelType == WHEEL_TYPE.FLOWER ? step * (0.3f + 0.4f * dotHsv[1]) : step * 0.4f;
            for (int i = 0; i < count; i++) {
                double angle = 2 * Math.PI * i / count;
                dotHsv[0] = (float) Math.toDegrees(angle);
                paint.setColor(Color.HSVToColor(dotHsv));
                canvas.drawCircle(cx + radius * (float) Math.cos(angle), cy + radius * (float) Math.sin(angle), dotRadius, paint);
            }
        }
        double angle = Math.toRadians(hsv[0]);
        float radius = hsv[1] * (density - 1) * step;
        float x = cx + radius * (float) Math.cos(angle);
        float y = cy + radius * (float) Math.sin(angle);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, step * 0.6f, paint);
        paint.setColor(selectedColor);
        canvas.drawCircle(x, y, step * 0.45f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
            return action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        }
        getParent().requestDisallowInterceptTouchEvent(true);
        float dx = event.getX() - centerX();
        float dy = event.getY() - centerY();
        float maxRadius = (density - 1) * ringStep();
        hsv[0] = (float) ((Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360);
        hsv[1] = maxRadius == 0 ? 0 : Math.min(1f, (float) Math.hypot(dx, dy) / maxRadius);
        hsv[2] = 1f;
        selectedColor = Color.HSVToColor(hsv);
        invalidate();
        for (OnColorChangedListener listener : listeners) {
            listener.onColorChanged(selectedColor);
        }
        return true;
    }
}
