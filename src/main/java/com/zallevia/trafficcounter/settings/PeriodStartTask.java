package com.zallevia.trafficcounter.settings;

import com.zallevia.trafficcounter.counter.TrafficCounter2;

final class PeriodStartTask implements Runnable {
    final PeriodStartListener listener;

    PeriodStartTask(PeriodStartListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // This runs about 500 ms after the start-day change, once the new value is stored.
        TrafficCounter2.resetAndNotify(listener.type, listener.phone.appContext);
    }
}
