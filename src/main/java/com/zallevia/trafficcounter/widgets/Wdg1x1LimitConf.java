/*
 * Collects the settings for one limit widget: counter type, description mode, background and
 * progress-bar toggles, and text color. On OK it writes them under keys prefixed with the widget
 * id, broadcasts the return action so Wdg1x1Limit redraws that widget, and closes. startConf is
 * how the provider opens it for a widget that has no stored type. Tapping the color row shows a
 * ProNotification, so the color stays at its initial white unless onColorPicked is called.
 */
package com.zallevia.trafficcounter.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zallevia.colorpicker.ColorPickedListener;
import com.zallevia.colorpicker.ColorPickerDialog;
import com.zallevia.trafficcounter.ProNotification;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;

public class Wdg1x1LimitConf extends Activity implements View.OnClickListener, ColorPickedListener {

    Activity activity;

    CheckBox bgCheckBox;
    private CheckBox progressBarCheckBox;

    private LinearLayout colorLayout;
    private Spinner countTypeSpinner;
    private Spinner descrSpinner;

    private ColorPickerDialog colorPicker;

    private Button okButton;

    /**
     * Id of the widget being configured; every preference key written below starts with it.
     */
    private int widgetId;
    /**
     * Saved as the text color. Only onColorPicked changes it from white.
     */
    private int color = Color.parseColor("#FFFFFF");


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_wdg1x1_limit_conf);

        this.activity = this;
        Context context = this.getApplicationContext();

        Intent intent = getIntent();
        // Comes from startConf. If the extra is missing it is 0, and the settings are stored under
        // the 0 prefix.
        widgetId = intent.getIntExtra("widget_id", 0);

        this.colorLayout = (LinearLayout) findViewById(R.id.lay_color);
        this.countTypeSpinner = (Spinner) findViewById(R.id.spin_counttype);
        this.descrSpinner = (Spinner) findViewById(R.id.spin_descr);
        this.bgCheckBox = (CheckBox) findViewById(R.id.cb_background);
        this.progressBarCheckBox = (CheckBox) findViewById(R.id.cb_progress_bar);

        // The picker is built with the current color and reports back through onColorPicked.
        this.colorPicker = new ColorPickerDialog(this, this.color);
        colorPicker.setOnColorPickedListener(this);
        this.colorLayout.setOnClickListener(this);

        // Background checkbox changes go to Wdg1x1LimitToggleListener, which receives this
        // activity.
        this.bgCheckBox.setOnCheckedChangeListener(new Wdg1x1LimitToggleListener(this));

        this.okButton = (Button) findViewById(R.id.btn_ok);
        this.okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == okButton) {
            CounterType counterType = CounterType.CELL;
            // Maps spinner positions 0 to 3 to CELL, WIFI, SMS and CALL. Any other position keeps
            // CELL, so a type is always saved.
            switch (countTypeSpinner.getSelectedItemPosition()) {
            case 0:
                counterType = CounterType.CELL;
                break;
            case 1:
                counterType = CounterType.WIFI;
                break;
            case 2:
                counterType = CounterType.SMS;
                break;
            case 3:
                counterType = CounterType.CALL;
                break;
            }

            // Key strings must match the ones Wdg1x1Limit reads exactly. The description position
            // is stored as is, and the widget treats 0 as type name and 1 as percentage.
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            editor.putBoolean(widgetId + "__wdg1x1_limit_bg", this.bgCheckBox.isChecked());
            editor.putBoolean(widgetId + "_wdg1x1_limit_prog_bar", this.progressBarCheckBox.isChecked());
            editor.putInt(widgetId + "_wdg1x1_limit_type", counterType.getCode());
            editor.putInt(widgetId + "wdg1x1_limit_color", color);
            editor.putInt(widgetId + "_wdg1x1_limit_descr", descrSpinner.getSelectedItemPosition());
            // commit writes synchronously, so the settings are already saved when the broadcast
            // below makes the provider read them.
            editor.commit();

            Intent intent = new Intent("com.zallevia.trafficcounter.WDG1x1_LIMIT_CONF_RETURN");
            intent.putExtra("widget_id", widgetId);
            long uniqueData = System.currentTimeMillis();
            intent.putExtra("unique_data", uniqueData);


            sendBroadcast(intent);
            finish();
        }
        // The color row opens the ProNotification rather than the picker; the result of
        // isDebugBuild is not used.
        if (v == colorLayout) {
            TrafficContext.isDebugBuild();
            ProNotification.showProNotification(this);
        }
    }


    /**
     * Launches this activity for one widget id from a non-activity context such as the widget
     * provider, which is why FLAG_ACTIVITY_NEW_TASK is added.
     */
    public static void startConf(Context context, int wdgId) {

        Intent intent = new Intent(context, Wdg1x1LimitConf.class);
        intent.putExtra("widget_id", wdgId);

        long uniqueData = System.currentTimeMillis();
        intent.putExtra("unique_data", uniqueData);

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }


    /**
     * Shows the picked color on the row and keeps it for saving on OK.
     */
    @Override
    public final void onColorPicked(int requestCode, int pickedColor) {
        this.colorLayout.setBackgroundColor(pickedColor);
        this.color = pickedColor;
    }

}
