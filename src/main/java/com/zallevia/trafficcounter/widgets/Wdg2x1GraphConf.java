/*
 * Lets the user set up one graph widget: counter type, direction, background, day count, and two
 * colors chosen through a shared color-picker dialog. On OK the choices are written to
 * pref_wdg2x1_graph under keys that start with the widget id. The WDG2X1_GRAPH_CONF broadcast then
 * asks Wdg2x1Graph to redraw that widget, and the activity closes. The color picker's request code
 * tells onColorPicked whether the graph color or the text color was chosen.
 */
package com.zallevia.trafficcounter.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.zallevia.colorpicker.ColorPickedListener;
import com.zallevia.colorpicker.ColorPickerDialog;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;

public class Wdg2x1GraphConf extends Activity implements View.OnClickListener, ColorPickedListener {

	/**
	 * Read once from the widget_id extra in onCreate; every preference key written on OK starts
	 * with it.
	 */
	private int widgetId;
	private Context appContext;
	private ColorPickerDialog colorPicker;
	
	/**
	 * Both colors start as the same light gray, so saving without picking stores that gray instead
	 * of leaving the keys absent.
	 */
	private int graphColor = Color.parseColor("#dbd3dc"), textColor = Color.parseColor("#dbd3dc");
	private LinearLayout graphColorLayout, textColorLayout;
	private Spinner countTypeSpinner, countDirectionSpinner;
	private CheckBox backgroundCheck, graphDescrCheck;
	private EditText daysEdit;
	private Button okButton;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.lay_wdg2x1_graph_conf);
		appContext = getApplicationContext();
		Intent intent = getIntent();
		widgetId = intent.getIntExtra("widget_id", 0);
		
		colorPicker = new ColorPickerDialog(Wdg2x1GraphConf.this, Color.parseColor("#dbd3dc"));
		colorPicker.setOnColorPickedListener(Wdg2x1GraphConf.this);
		
		graphColorLayout = (LinearLayout)findViewById(R.id.lay_color_graph);
		textColorLayout = (LinearLayout)findViewById(R.id.lay_color_text);
		
		graphColorLayout.setBackgroundColor(graphColor);
		graphColorLayout.setOnClickListener(this);
		textColorLayout.setBackgroundColor(textColor);
		textColorLayout.setOnClickListener(this);
		
		countTypeSpinner = (Spinner) findViewById(R.id.spin_counttype);
		countDirectionSpinner = (Spinner) findViewById(R.id.spin_countdirection);
		backgroundCheck = (CheckBox) findViewById(R.id.cb_wdg2x1_graph_conf_background);
		graphDescrCheck = (CheckBox) findViewById(R.id.cb_wdg2x1_graph_conf_graphdescr);
		daysEdit = (EditText) findViewById(R.id.edit_days);
		
		okButton = (Button) findViewById(R.id.btn_wdg1x1_phone_ok);
		okButton.setOnClickListener(this);
	}

	/**
	 * Launches the configuration activity for this widget
	 */
	public static void launch(Context context, int widgetId) {
		Intent configIntent = new Intent(context, Wdg2x1GraphConf.class);
		configIntent.putExtra("widget_id", widgetId);
		configIntent.putExtra("unique_data", System.currentTimeMillis());
		// FLAG_ACTIVITY_NEW_TASK is required because launch is called from widget providers, whose
		// context is not an activity.
		configIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(configIntent);
	}
	
	@Override
	public void onClick(View v) {
		if(v == okButton) {
			CounterType type;
			// Spinner positions map in the order CELL, WIFI, SMS, CALL, so reordering the
			// spinner's entries requires changing this mapping. Unknown positions fall back to
			// CELL.
			switch (countTypeSpinner.getSelectedItemPosition()) {
					case 0: type = CounterType.CELL; break;
					case 1: type = CounterType.WIFI; break;
					case 2: type = CounterType.SMS; break;
					case 3: type = CounterType.CALL; break;
					default: type = CounterType.CELL; break;
			}
			Direction direction;
			switch (countDirectionSpinner.getSelectedItemPosition()) {
				case 0: direction = Direction.TOTAL; break;
				case 1: direction = Direction.INCOMING; break;
				case 2: direction = Direction.OUTGOING; break;
				default: direction = Direction.TOTAL; break;
			}
			
			String input = daysEdit.getText().toString();
			// Remove all non-number signs
			input = input.replaceAll("[^0-9]", "");

			// Only digits survive the filter, so "3a0" becomes 30 and "-5" becomes 5. An empty
			// result, or one beyond the int range, throws NumberFormatException and keeps the
			// default of 30.
			int days = 30;
			try {
				days = Integer.valueOf(input);
			} catch (NumberFormatException e) {
				
			}
			
			// STORE WIDGET SETTINGS in pref file
			final String prefsName = "pref_wdg2x1_graph";
			SharedPreferences prefs = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEdit = prefs.edit();
			
			String logMessage = "Wdg2x1GraphConf: " + type + " " + direction + " " + backgroundCheck.isChecked() + " days: " + days;
	
			prefEdit.putBoolean(widgetId + "_wdg_bg", backgroundCheck.isChecked());
			prefEdit.putInt(widgetId + "_wdg_type", type.getCode());
			prefEdit.putInt(widgetId + "_wdg_dir", direction.getCode());
			prefEdit.putInt(widgetId + "_wdg_days", days);
			prefEdit.putInt(widgetId + "_wdg_col_graph", graphColor);
			prefEdit.putInt(widgetId + "_wdg_col_text", textColor);
			
			// commit writes synchronously, so the settings are stored before the broadcast below
			// makes Wdg2x1Graph read them.
			prefEdit.commit();
			
			// Broadcast widget should be redrawn
			Intent updateIntent = new Intent("com.zallevia.trafficcounter.WDG2X1_GRAPH_CONF");
			updateIntent.putExtra("widget_id", widgetId);
			updateIntent.putExtra("unique_data", System.currentTimeMillis());
			appContext.sendBroadcast(updateIntent);
			
			finish();
		}
		if(v == graphColorLayout) {
			// Request code 1 marks the graph color and 2 the text color; onColorPicked relies on
			// these values.
			colorPicker.showWithRequest(1);
		}
		if(v == textColorLayout) {
			colorPicker.showWithRequest(2);
		}
	}

	@Override
	public final void onColorPicked(int requestCode, int pickedColor) {
		// Updates both the stored color and its swatch, so the color shown is the one saved on OK.
		if(requestCode == 1) {
			graphColor = pickedColor;
			graphColorLayout.setBackgroundColor(pickedColor);
		}
		if(requestCode == 2) {
			textColor = pickedColor;
			textColorLayout.setBackgroundColor(pickedColor);
		}
	}
}
