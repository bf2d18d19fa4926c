package com.zallevia.trafficcounter.settings;

import com.zallevia.trafficcounter.counter.CounterStore;

final class ReloadPeriodTask implements Runnable {
    final TimespanChangeListener listener;

    ReloadPeriodTask(TimespanChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // By now the new timespan has been saved, so the reset runs against it. The timespan list is
        // enabled again afterwards.
        CounterStore.resetAndNotify(listener.type, listener.phone.appContext);
        listener.timespanPref.setEnabled(true);
    }
}
