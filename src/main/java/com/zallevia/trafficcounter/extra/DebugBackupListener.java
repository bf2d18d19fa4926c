/*
 * Click handler that broadcasts a backup request action without naming a receiver. It puts a
 * target package in the "pkg" extra and the current time under "unique_data". sendBroadcast
 * returns at once, so no result comes back here.
 */
package com.zallevia.trafficcounter.extra;

import android.content.Context;
import android.content.Intent;
import android.view.View;

final class DebugBackupListener implements View.OnClickListener {
    
    final Debug debug;
    final Context context;
    
    DebugBackupListener(Debug debug, Context context) {
        this.debug = debug;
        this.context = context;
    }

    @Override
    public final void onClick(View v) {
        Intent intent = new Intent("com.zallevia.tcbackup.BACKUP_DO");
        intent.putExtra("pkg", "com.zallevia.tcpro");
        intent.putExtra("unique_data", System.currentTimeMillis());
        this.context.sendBroadcast(intent);
    }
}
