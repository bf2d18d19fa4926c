package com.zallevia.trafficcounter.settings;

/**
 * Posted first, so the period list is greyed out until ReloadPeriodTask runs about 500 ms later.
 */
final class ClearDisabledTask implements Runnable {
    final LimitChangeListener listener;

    ClearDisabledTask(LimitChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        listener.periodPref.setEnabled(false);
    }
}
