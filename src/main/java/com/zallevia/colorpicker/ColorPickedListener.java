/*
 * Callback interface that receives a picked color along with its request code.
 */
package com.zallevia.colorpicker;

public interface ColorPickedListener {
    public void onColorPicked(int requestCode, int color);
}
