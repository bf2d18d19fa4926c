/*
 * Click handler that opens the debug log dialog for "pref_debug" keys starting with "traf_update",
 * through Debug.showLog on the given activity.
 */
package com.zallevia.trafficcounter.extra;

import android.app.Activity;
import android.view.View;

final class DebugTrafficLogListener implements View.OnClickListener {

    final Debug debug;
    final Activity activity;
    
    DebugTrafficLogListener(Debug debug, Activity activity) {
        this.debug = debug;
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        Debug.showLog(this.activity, "traf_update");
    }
}
