/*
 * Click listener for the pro limit screen's close button; it finishes that activity, which returns
 * to the screen that started it.
 */
package com.zallevia.trafficcounter.billing;

import android.view.View;

final class ProBillingCloseListener implements View.OnClickListener {
   final ProBillingNotification notification;

   ProBillingCloseListener(ProBillingNotification notification) {
      this.notification = notification;
   }

   @Override
   public final void onClick(View view) {
      this.notification.finish();
   }
}
