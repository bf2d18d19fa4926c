/*
 * AsyncTask that rebuilds BillingAct's list. onPreExecute clears the adapter, doInBackground reads
 * the stored ids, and onPostExecute creates one BillingItem per id and refreshes the adapter.
 */
package com.zallevia.trafficcounter.billing;

import android.os.AsyncTask;

final class LoadBillingTask extends AsyncTask {
   final BillingAct billingAct;

   LoadBillingTask(BillingAct billingAct) {
      this.billingAct = billingAct;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      // Only the ids are read here; rows are inflated and listed on the UI thread.
      return BillingAct.readItemIds(this.billingAct.itemPrefs);
   }

   @Override
   protected final void onPreExecute() {
      this.billingAct.adapter.clearItems();
   }

   @Override
   protected final void onPostExecute(Object result) {
      // An empty id store leaves the list empty after the refresh.
      for (long id : (long[]) result) {
         BillingItem item = new BillingItem(this.billingAct.context, id);
         this.billingAct.adapter.addItem(item);
      }
      this.billingAct.adapter.refresh();
   }
}
