/*
 * Handles the long-click menu built by BillingAct. Position 0 opens BillingAddAct for this item
 * with request code 2. Position 1 deletes the item's id key and takes its row out of the adapter.
 */
package com.zallevia.trafficcounter.billing;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class BillingItemMenuListener implements DialogInterface.OnClickListener {
   final BillingAct billingAct;
   final BillingItem item;

   BillingItemMenuListener(BillingAct billingAct, BillingItem item) {
      this.billingAct = billingAct;
      this.item = item;
   }

   @Override
   public final void onClick(DialogInterface dialog, int which) {
      switch (which) {
      case 0:
         BillingAddAct.launch(this.billingAct.activity, 2, this.item.itemId);
         break;
      case 1: {
         // Only the id key in pref_billing_itemids goes; the item's settings in pref_billitems
         // stay.
         SharedPreferences.Editor editor = this.billingAct.itemPrefs.edit();
         editor.remove("" + this.item.itemId);
         editor.commit();
         this.billingAct.adapter.removeItem(this.item);
         this.billingAct.adapter.refresh();
         break;
      }
      default:
         break;
      }
   }
}
