/*
 * Exercises the home-screen widgets end to end in Robolectric, with native graphics at xhdpi.
 * Creating a widget through ShadowAppWidgetManager starts its configuration activity; the test
 * builds that activity from the recorded intent, sets its controls, confirms, and reads the views
 * the provider applied. count() seeds traffic the way the counter store and buffer are fed, and
 * sendUpdateBroadcast checks that widgets redraw on new data. Colours are checked on rendered
 * pixels, free-edition limits are checked through ProNotification starts, and dump() writes each
 * layout as a PNG under target/ for inspection.
 */
package com.zallevia.trafficcounter.widgets;

import android.app.Activity;
import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.colorpicker.ColorPickerView;
import com.zallevia.trafficcounter.ProNotification;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.CounterStore;
import com.zallevia.trafficcounter.limit.LimitItem;
import com.zallevia.trafficcounter.limit.LimitPeriod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "xhdpi")
public class WidgetsTest {

    private final TrafficContext app = (TrafficContext) RuntimeEnvironment.getApplication();
    /**
     * Colour applied to the SMS widget; only fully opaque pixels are compared with it.
     */
    private static final int ORANGE = 0xFFFF8800;
    /**
     * 1024 × 1024 bytes, matching the widget's "mb" text: 4 * MB shows as "4.0 mb".
     */
    private static final long MB = 1048576;
    /**
     * createWidget starts the configuration activity, which nextStarted() then collects in start
     * order.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    @Test
    public void phoneWidget() throws Exception {
        // 150 s in and 90 s out. The expected text shows each direction in whole minutes rounded
        // down (2 and 1), with outgoing listed first, and the total as their sum, 3 min rather
        // than 240 s = 4.
        count(CounterType.CALL, 150, 90);
        count(CounterType.SMS, 2, 1);
        int call = widgets.createWidget(Wdg1x1Phone.class, R.layout.lay_wdg1x1_phone);
        Wdg1x1PhoneConf conf = Robolectric.buildActivity(Wdg1x1PhoneConf.class, nextStarted(Wdg1x1PhoneConf.class, call)).setup().get();
        conf.findViewById(R.id.lay_color).performClick();
        // In the free edition the colour area opens the pro notice instead of a picker.
        assertEquals(ProNotification.class.getName(), shadowOf(conf).getNextStartedActivity().getComponent().getClassName());
        CheckBox bg = conf.findViewById(R.id.cb_background);
        bg.setChecked(false);
        assertEquals(ProNotification.class.getName(), shadowOf(conf).getNextStartedActivity().getComponent().getClassName());
        // Unticking the background is refused: the pro notice starts and the box is checked again.
        assertTrue(bg.isChecked());
        ((Spinner) conf.findViewById(R.id.spin_counttype)).setSelection(3);
        conf.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        View view = widgets.getViewFor(call);
        assertEquals("Call|3 min|1 min\n2 min", texts(view, R.id.txt_descr, R.id.txt_total, R.id.txt_updown));
        dump(view, "wdg1x1_phone", 72);

        int sms = widgets.createWidget(Wdg1x1Phone.class, R.layout.lay_wdg1x1_phone);
        conf = Robolectric.buildActivity(Wdg1x1PhoneConf.class, nextStarted(Wdg1x1PhoneConf.class, sms)).setup().get();
        ((Spinner) conf.findViewById(R.id.spin_counttype)).setSelection(2);
        conf.onColorPicked(0, ORANGE); // the pro edition's picker result; the free colour area shows the pro notice
        conf.findViewById(R.id.btn_ok).performClick();
        ShadowLooper.idleMainLooper();
        view = widgets.getViewFor(sms);
        // SMS counts are plain numbers: 2 in + 1 out = 3, with outgoing first in the two-line
        // field.
        assertEquals("SMS|3|1\n2", texts(view, R.id.txt_descr, R.id.txt_total, R.id.txt_updown));
        assertEquals(ORANGE, ((TextView) view.findViewById(R.id.txt_total)).getCurrentTextColor());
        // Every opaque icon pixel must equal ORANGE, and at least 100 must exist, so an untinted
        // or empty icon fails.
        assertOnlyOpaque(((BitmapDrawable) ((ImageView) view.findViewById(R.id.img_icon)).getDrawable()).getBitmap(), ORANGE, 100);
        dump(view, "wdg1x1_phone_sms", 72);

        count(CounterType.SMS, 5, 0);
        count(CounterType.CALL, 60, 0);
        CounterStore.sendUpdateBroadcast(CounterType.CALL, app);
        ShadowLooper.idleMainLooper();
        // After the extra traffic, one CALL broadcast redraws only the call widget: 210 s in → 3
        // and 90 s out → 1 give 4 min. The SMS widget still shows 3 even though its buffer now
        // holds more.
        assertEquals("4 min|SMS|3", texts(widgets.getViewFor(call), R.id.txt_total) + "|" + texts(widgets.getViewFor(sms), R.id.txt_descr, R.id.txt_total));

        // The rendered image is cached per widget id in the files directory. The delete broadcast
        // must remove both that file and the widget's type preference.
        File cached = new File(app.getFilesDir(), "wdg1x1phone_" + call + ".png");
        assertTrue(cached.exists());
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setClass(app, Wdg1x1Phone.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, call));
        ShadowLooper.idleMainLooper();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains(call + "_wdg_type"));
        assertFalse(cached.exists());
    }

    @Test
    public void limitWidget() throws Exception {
        app.getLimitStore().saveLimit(new LimitItem(CounterType.CELL, Direction.TOTAL, 10 * MB, 0.75f, true, true, LimitPeriod.ONCE));
        // 3 MB in + 1 MB out = 4 MB used against a 10 MB total limit, which is 40%.
        count(CounterType.CELL, 3 * MB, MB);
        int[] ids = new int[2];
        // Position 0 of the description spinner shows the counter name; position 1 shows the
        // percentage used.
        for (int descr = 0; descr < 2; descr++) {
            ids[descr] = widgets.createWidget(Wdg1x1Limit.class, R.layout.lay_wdg1x1_limit);
            Wdg1x1LimitConf conf = Robolectric.buildActivity(Wdg1x1LimitConf.class, nextStarted(Wdg1x1LimitConf.class, ids[descr])).setup().get();
            ((Spinner) conf.findViewById(R.id.spin_descr)).setSelection(descr);
            conf.findViewById(R.id.btn_ok).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("Cell|4.0 mb", texts(widgets.getViewFor(ids[0]), R.id.txt_descr, R.id.txt_total));
        View view = widgets.getViewFor(ids[1]);
        assertEquals("40%|4.0 mb", texts(view, R.id.txt_descr, R.id.txt_total));
        Bitmap bar = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.img_progress)).getDrawable()).getBitmap();
        // The used part ends at 40% of the width. For example, a 200 px bar gives edge 80, so
        // pixel 79 must be red and pixel 80 green, sampled on row 2.
        int edge = bar.getWidth() * 40 / 100;
        assertEquals("used part red, rest green", Color.parseColor("#df3400") + "/" + Color.parseColor("#40bb04"),
                bar.getPixel(edge - 1, 2) + "/" + bar.getPixel(edge, 2));
        dump(view, "wdg1x1_limit", 72);

        count(CounterType.CELL, 8 * MB, 0);
        CounterStore.sendUpdateBroadcast(CounterType.CELL, app);
        ShadowLooper.idleMainLooper();
        view = widgets.getViewFor(ids[1]);
        // 12 MB is 120% of the limit, but the text caps at 100% and the bar's last pixel is red,
        // so the fill stops at full width.
        assertEquals("100%|12.0 mb", texts(view, R.id.txt_descr, R.id.txt_total));
        bar = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.img_progress)).getDrawable()).getBitmap();
        assertEquals(Color.parseColor("#df3400"), bar.getPixel(bar.getWidth() - 1, 2));
    }

    @Test
    public void graphWidget() throws Exception {
        int id = widgets.createWidget(Wdg2x1Graph.class, R.layout.lay_wdg2x1_graph);
        Intent confIntent = nextStarted(Wdg2x1GraphConf.class, id);
        // The pro notice starts right after the configuration activity, with no widget_id extra,
        // so -1 is expected and the two are popped in that order.
        nextStarted(ProNotification.class, -1);
        Wdg2x1GraphConf conf = Robolectric.buildActivity(Wdg2x1GraphConf.class, confIntent).setup().get();
        ((Spinner) conf.findViewById(R.id.spin_counttype)).setSelection(3);
        ((Spinner) conf.findViewById(R.id.spin_countdirection)).setSelection(2);
        ((EditText) conf.findViewById(R.id.edit_days)).setText("7");
        // The picker's OK applies the colour to the area's background; the later Cancel keeps the
        // default text colour asserted below.
        int graphColor = pick(conf, R.id.lay_color_graph, R.id.btn_ok);
        assertEquals(graphColor, ((ColorDrawable) conf.findViewById(R.id.lay_color_graph).getBackground()).getColor());
        pick(conf, R.id.lay_color_text, R.id.btn_cancel);
        conf.findViewById(R.id.btn_wdg1x1_phone_ok).performClick();
        ShadowLooper.idleMainLooper();

        SharedPreferences prefs = app.getSharedPreferences("pref_wdg2x1_graph", Context.MODE_PRIVATE);
        // The graph widget keeps its own preferences file, with keys prefixed by widget id. The
        // direction spinner's position 2 is stored as 1, so positions and stored values differ.
        assertEquals("3 1 7 " + graphColor, prefs.getInt(id + "_wdg_type", -1) + " " + prefs.getInt(id + "_wdg_dir", -1)
                + " " + prefs.getInt(id + "_wdg_days", -1) + " " + prefs.getInt(id + "_wdg_col_graph", 0));
        View view = widgets.getViewFor(id);
        assertEquals("Pro only|123.45 min", texts(view, R.id.txt_descr, R.id.txt_total));
        assertEquals(Color.parseColor("#dbd3dc"), ((TextView) view.findViewById(R.id.txt_total)).getCurrentTextColor());
        Bitmap chart = ((BitmapDrawable) ((ImageView) view.findViewById(R.id.img_wdg2x1_graph)).getDrawable()).getBitmap();
        // A pixel in the bottom middle of the chart must carry the picked graph colour.
        assertEquals(graphColor, chart.getPixel(chart.getWidth() / 2, chart.getHeight() - 2));
        dump(view, "wdg2x1_graph", 146);

        CounterStore.sendUpdateBroadcast(CounterType.CALL, app);
        ShadowLooper.idleMainLooper();
        // A later update must not start the pro notice again; it is shown once per widget
        // instance.
        assertNull("pro notice once per instance", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void fourByOneWidget() throws Exception {
        int id = widgets.createWidget(Wdg4x1Phone.class, R.layout.lay_wdg4x1_phone);
        Intent confIntent = nextStarted(Wdg4x1PhoneConf.class, id);
        nextStarted(ProNotification.class, -1);
        View view = widgets.getViewFor(id);
        // Before configuration the 4x1 widget already shows its placeholder texts, with the
        // background visible.
        assertEquals("Pro only! |Pro only! \nPro only! ", texts(view, R.id.txt_wdg4x1_sms_total, R.id.txt_wdg4x1_sms_updown));
        assertEquals(View.VISIBLE, view.findViewById(R.id.lay_wdg4x1_bg).getVisibility());
        dump(view, "wdg4x1_phone", 294);

        Wdg4x1PhoneConf conf = Robolectric.buildActivity(Wdg4x1PhoneConf.class, confIntent).setup().get();
        ((CheckBox) conf.findViewById(R.id.cb_wdg1x1_conf_background)).setChecked(false);
        conf.findViewById(R.id.btn_wdg1x1_phone_ok).performClick();
        ShadowLooper.idleMainLooper();
        // Here unticking the background is accepted with no pro notice: the activity finishes and
        // the background becomes GONE.
        assertTrue(conf.isFinishing());
        assertEquals(View.GONE, widgets.getViewFor(id).findViewById(R.id.lay_wdg4x1_bg).getVisibility());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Opens the colour picker from the given colour area, touches its hue band and closes it with the given button. */
    private static int pick(Activity conf, int area, int button) {
        conf.findViewById(area).performClick();
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ColorPickerView picker = dialog.findViewById(R.id.colorpicker);
        // The arguments are downTime, eventTime, action, x, y and metaState; the touch lands a
        // third of the way across, 5 px down.
        picker.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, picker.getWidth() / 3f, 5, 0));
        // The colour is read before the closing button, so a Cancel returns a colour that was
        // never applied.
        int picked = picker.getColor();
        dialog.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        return picked;
    }

    private static void assertOnlyOpaque(Bitmap bitmap, int color, int min) {
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                // Pixels that are not fully opaque, such as transparent areas and antialiased
                // edges, are skipped.
                if (Color.alpha(bitmap.getPixel(x, y)) == 255) {
                    assertEquals(color, bitmap.getPixel(x, y));
                    n++;
                }
            }
        }
        assertTrue(n >= min);
    }

    /** As UpdateService does: store the day's counts, then refresh the type's buffer. */
    private void count(CounterType type, long in, long out) {
        // Both directions share one timestamp, so they land in the same day entry.
        long now = System.currentTimeMillis();
        app.getCounterStore().addTraffic(type, Direction.INCOMING, now, in);
        app.getCounterStore().addTraffic(type, Direction.OUTGOING, now, out);
        // Widgets read the buffer, so without this refresh they would not see the new counts.
        app.getTrafficBuffer().updateBuffer(type);
    }

    private Intent nextStarted(Class<?> activity, int widgetId) {
        // Each call pops one recorded start, so calls must follow the order in which activities
        // were started.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(activity.getName(), intent.getComponent().getClassName());
        assertEquals(widgetId, intent.getIntExtra("widget_id", -1));
        return intent;
    }

    private static String texts(View view, int... ids) {
        StringBuilder out = new StringBuilder();
        for (int id : ids) {
            // The separator goes only between fields, so three ids give "a|b|c"; line breaks
            // inside a text are kept.
            out.append(out.length() > 0 ? "|" : "").append(((TextView) view.findViewById(id)).getText());
        }
        return out.toString();
    }

    /** Renders the widget's applied views at its cell size (dp from res/xml) to target/NAME.png. */
    private static void dump(View view, String name, int widthDp) throws Exception {
        float density = view.getResources().getDisplayMetrics().density;
        // At xhdpi the density is 2, so 72 dp becomes 144 px; every widget is drawn 72 dp high.
        int w = (int) (widthDp * density), h = (int) (72 * density);
        view.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The bitmap is filled with a solid colour first so transparent widget areas stand out in
        // the image.
        bitmap.eraseColor(0xFF3A6EA5);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory; if target/ does not exist,
        // FileOutputStream throws and the test fails.
        try (FileOutputStream out = new FileOutputStream(new File("target/" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
