/*
 * Runs on the activity's handler after a start-day change and calls CounterStore.resetAndNotify
 * for the listener's counter type with the application context.
 */
package com.zallevia.trafficcounter.settings;

import com.zallevia.trafficcounter.counter.CounterStore;

final class PeriodStartTask implements Runnable {
    final PeriodStartListener listener;

    PeriodStartTask(PeriodStartListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        CounterStore.resetAndNotify(listener.type, listener.phone.appContext);
    }
}
