/*
 * Click handler that opens the details page of another package through an ACTION_VIEW intent on a
 * market: URI, started from the ProExcludeNotification.
 */
package com.zallevia.trafficcounter.exclude;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class ExcludeMarketListener implements View.OnClickListener {
    final ProExcludeNotification notification;
    
    ExcludeMarketListener(ProExcludeNotification notification) {
        this.notification = notification;
    }

    @Override
    public final void onClick(View v) {
        Uri uri = Uri.parse("market://details?id=com.zallevia.tcpro");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("unique_data", System.currentTimeMillis());
        // If no activity handles market: URIs, startActivity throws ActivityNotFoundException, and
        // nothing here catches it.
        this.notification.startActivity(intent);
    }
}
