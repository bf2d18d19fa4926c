package com.zallevia.trafficcounter.settings;

/**
 * Posted first, so the timespan list is greyed out until ReloadPeriodTask runs about 500 ms later.
 */
final class ClearDisabledTask implements Runnable {
    final TimespanChangeListener listener;

    ClearDisabledTask(TimespanChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.timespanPref.setEnabled(false);
    }
}
