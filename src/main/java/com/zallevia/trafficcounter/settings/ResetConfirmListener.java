/*
 * Handles Yes in the reset dialog by clearing the stored counter for the type and then calling
 * CounterStore.resetAndNotify, reaching the application context through ResetClickListener's
 * PrefPhone.
 */
package com.zallevia.trafficcounter.settings;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import com.zallevia.trafficcounter.counter.CounterStore;

final class ResetConfirmListener implements OnClickListener {

    final ResetClickListener listener;

    ResetConfirmListener(ResetClickListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Reset the stored counter for this type
        listener.phone.appContext.getCounterStore().resetCounter(listener.type);
        CounterStore.resetAndNotify(listener.type, listener.phone.appContext);
    }
}
