// Stand-in for QuadFlask colorpicker's OnColorChangedListener (com.flask.colorpicker), which no
// registry serves.
package com.flask.colorpicker;

public interface OnColorChangedListener {
    void onColorChanged(int selectedColor);
}
