package com.zallevia.trafficcounter.settings;

import com.zallevia.trafficcounter.counter.CounterStore;

final class ReloadPeriodTask implements Runnable {
    final LimitChangeListener listener;

    ReloadPeriodTask(LimitChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        // By now the new timespan has been saved, so the reset runs against it. The period list is
        // enabled again afterwards.
        CounterStore.resetAndNotify(listener.type, listener.phone.appContext);
        listener.periodPref.setEnabled(true);
    }
}
