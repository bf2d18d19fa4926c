/*
 * Debug screen with five buttons, each wired to its own listener class. The listeners open a log,
 * send a backup broadcast, set the first-boot flag or run an SMS query. The two log listeners
 * share showLog. It reads every entry of the private "pref_debug" preferences and keeps those
 * whose key starts with the given prefix. It then shows their values in reverse key order in a
 * scrolling dialog.
 */
package com.zallevia.trafficcounter.extra;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallevia.trafficcounter.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

public class Debug extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lay_debug);
        
        // The log listeners receive the activity, because showLog builds a dialog on it. The other
        // three receive this application context, which stays valid after the activity is gone.
        Context context = this.getApplicationContext();
        
        ((Button)this.findViewById(R.id.btn_debug_smslog)).setOnClickListener(
                new DebugSmsLogListener(this, this));
        
        ((Button)this.findViewById(R.id.btn_debug_trafficlog)).
                setOnClickListener(new DebugTrafficLogListener(this, this));
        
        ((Button)this.findViewById(R.id.btn_debug_import_pro)).
                setOnClickListener(new DebugBackupListener(this, context));
        
        ((Button)this.findViewById(R.id.btn_debug_firstboot)).
                setOnClickListener(new DebugFirstBootListener(this, context));
        
        ((Button)this.findViewById(R.id.btn_debug_sms)).setOnClickListener(
                new DebugSmsQueryListener(this, context));
    }
    
    public static void showLog(Activity context, String prefix) {
        SharedPreferences prefs = context.getSharedPreferences("pref_debug", Context.MODE_PRIVATE);
        ArrayList<String> list = new ArrayList<String>();
        
        Map<String, ?> keyValuePairs = prefs.getAll();
        ArrayList<String> keyList = new ArrayList<String>();
        keyList.addAll(keyValuePairs.keySet());
        // Sorting and then reversing puts keys in descending string order, e.g. "sms_10" and
        // "sms_2" come out as "sms_2", "sms_10".
        Collections.sort(keyList);
        Collections.reverse(keyList);
        
        for (String key : keyList) {
            if (key.startsWith(prefix)) {
                // The value is cast to String, so a matching key that holds any other type throws
                // ClassCastException.
                list.add((String) keyValuePairs.get(key));
            }
        }
        
        // Builds the dialog content in code: a root layout holding a ScrollView that wraps a
        // vertical layout with one TextView per matching entry. No matches give an empty dialog.
        LinearLayout root = new LinearLayout(context);
        
        ScrollView sv = new ScrollView(context);
        root.addView(sv);
        
        LinearLayout content = new LinearLayout(context);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        content.setLayoutParams(params);
        content.setOrientation(LinearLayout.VERTICAL);
        sv.addView(content);
        
        Iterator<String> it = list.iterator();
        while(it.hasNext()) {
            String txt = it.next();
            TextView row = new TextView(context);
            row.setText(txt);
            content.addView(row);
        }
        
        AlertDialog.Builder dialogBuilder;
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(root);
        AlertDialog dialog = dialogBuilder.create();
        // The only button closes the dialog through DebugDismissListener, which cancels it.
        dialog.setButton("Close", new DebugDismissListener());
        dialog.show();
    }
}
