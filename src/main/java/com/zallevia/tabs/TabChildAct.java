/*
 * Base activity for a tab's content: it reads its own tab_index from the launching intent and,
 * between onCreate and onDestroy, listens on the application context for TAB_FRONT broadcasts.
 */
package com.zallevia.tabs;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

public class TabChildAct extends Activity {
    int tabIndex;

    private BroadcastReceiver receiver;
    private Context appContext;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getApplicationContext();
        Intent intent = getIntent();
        // This is -1 when the activity is launched without the extra; TabChildReceiver compares
        // broadcasts against this value.
        tabIndex = intent.getIntExtra("tab_index", -1);

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.zallevia.tabs.TAB_FRONT");
        receiver = new TabChildReceiver(this);
        appContext.registerReceiver(receiver, filter);
    }

    public void onDestroy() {
        super.onDestroy();
        appContext.unregisterReceiver(receiver);
    }

    public static void onTabFront() {
    }
}
