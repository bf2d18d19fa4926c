/*
 * Click handler that opens the debug log dialog for "pref_debug" keys starting with "sms", through
 * Debug.showLog on the given activity.
 */
package com.zallevia.trafficcounter.extra;

import android.app.Activity;
import android.view.View;

final class DebugSmsLogListener implements View.OnClickListener {
    
    final Debug debug;
    final Activity activity;
    
    DebugSmsLogListener(Debug debug, Activity activity) {
        this.debug = debug;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Debug.showLog(this.activity, "sms");
    }
}
