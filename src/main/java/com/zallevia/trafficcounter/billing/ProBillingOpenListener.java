package com.zallevia.trafficcounter.billing;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ProBillingOpenListener implements View.OnClickListener {
   final ProBillingNotification notification;

   ProBillingOpenListener(ProBillingNotification notification) {
      this.notification = notification;
   }

   @Override
   public final void onClick(View view) {
      Uri uri = Uri.parse("market://details?id=com.zallevia.tcpro");
      Intent intent = new Intent("android.intent.action.VIEW", uri);
      // A timestamp under unique_data, as in the backup request broadcast.
      intent.putExtra("unique_data", System.currentTimeMillis());
      this.notification.startActivity(intent);
   }
}
