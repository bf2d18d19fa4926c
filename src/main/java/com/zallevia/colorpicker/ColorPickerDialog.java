/*
 * Shows a dialog holding a color picker view, seeded with the color given to the constructor. The
 * OK button hands the view's current color and the stored request code to the registered listener
 * and closes the dialog; Cancel closes it with no callback. Use showWithRequest to set the request
 * code before the dialog appears.
 */
package com.zallevia.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zallevia.trafficcounter.R;

public final class ColorPickerDialog extends AlertDialog implements View.OnClickListener {
    private ColorPickedListener listener;
    private Context context;
    private ColorPickerView colorPicker;

    private Button okButton, cancelButton;

    private int initialColor;
    private int requestCode;

    public ColorPickerDialog(Context context, int initialColor) {
        super(context);
        this.context = context;
        this.initialColor = initialColor;
    }

    public final void setOnColorPickedListener(ColorPickedListener listener) {
        this.listener = listener;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is inflated in onCreate, so the buttons and picker exist only once the dialog
        // has been created; the view with id colorpicker must be a ColorPickerView for the cast to
        // hold.
        LinearLayout mainLayout = (LinearLayout) ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.colorpicker, null);

        okButton = (Button) mainLayout.findViewById(R.id.btn_ok);
        okButton.setOnClickListener(this);
        cancelButton = (Button) mainLayout.findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(this);

        colorPicker = (ColorPickerView) mainLayout.findViewById(R.id.colorpicker);
        colorPicker.setColor(initialColor);

        setContentView(mainLayout);
        setTitle(null);
    }

    /**
     * The code comes back with the picked color so one listener can tell several pickers apart; a
     * plain show() leaves the last code set, or 0 if none was set.
     */
    public final void showWithRequest(int requestCode) {
        this.requestCode = requestCode;
        super.show();
    }

    @Override
    public final void onClick(View v) {
        if (v == okButton) {
            if (listener != null) {
                listener.onColorPicked(requestCode, colorPicker.getColor());
            }
            // The dialog closes even when no listener is set, in which case the chosen color is
            // simply dropped.
            dismiss();
        }
        if (v == cancelButton) {
            cancel();
        }
    }
}
