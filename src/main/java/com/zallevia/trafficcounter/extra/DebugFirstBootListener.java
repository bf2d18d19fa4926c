/*
 * Click handler that writes true under "first_boot" in the default shared preferences of the given
 * context.
 */
package com.zallevia.trafficcounter.extra;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

final class DebugFirstBootListener implements View.OnClickListener {
    
    final Debug debug;
    final Context context;
    
    DebugFirstBootListener(Debug debug, Context context) {
        this.debug = debug;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        SharedPreferences prefs = 
                PreferenceManager.getDefaultSharedPreferences(this.context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("first_boot", true);
        // commit writes synchronously before onClick returns and reports success as a boolean,
        // which is not checked here.
        editor.commit();
    }

}
