/*
 * Dismisses the reset dialog when the user answers No, which leaves the counter untouched.
 */
package com.zallevia.trafficcounter.settings;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

final class ResetCancelListener implements OnClickListener {

    final ResetClickListener listener;

    ResetCancelListener(ResetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
