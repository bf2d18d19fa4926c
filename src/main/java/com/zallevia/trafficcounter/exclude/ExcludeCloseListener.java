/*
 * Click handler that calls finish() on the ProExcludeNotification it was given.
 */
package com.zallevia.trafficcounter.exclude;

import android.view.View;

final class ExcludeCloseListener implements View.OnClickListener {

    final ProExcludeNotification notification;
    
    ExcludeCloseListener(ProExcludeNotification notification) {
        this.notification = notification;
    }
    @Override
    public final void onClick(View v) {
        this.notification.finish();
    }

}
