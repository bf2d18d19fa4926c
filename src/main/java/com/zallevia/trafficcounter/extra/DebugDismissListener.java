/*
 * Dialog button handler that cancels the dialog whatever button index is passed in.
 */
package com.zallevia.trafficcounter.extra;

import android.content.DialogInterface;

final class DebugDismissListener implements DialogInterface.OnClickListener {
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
