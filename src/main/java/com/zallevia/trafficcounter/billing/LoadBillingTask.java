package com.zallevia.trafficcounter.billing;

import android.os.AsyncTask;

final class LoadBillingTask extends AsyncTask {
   final BillingAct billingAct;

   LoadBillingTask(BillingAct billingAct) {
      this.billingAct = billingAct;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      long[] ids = BillingAct.readItemIds(this.billingAct.itemPrefs);
      for (long id : ids) {
         BillingItem item = new BillingItem(this.billingAct.context, id);
         this.billingAct.adapter.addItem(item);
      }
      return null;
   }

   @Override
   protected final void onPreExecute() {
      // Clearing first keeps a reload from listing every item twice.
      this.billingAct.adapter.clearItems();
   }

   @Override
   protected final void onPostExecute(Object result) {
      // The list redraws only once, after all items have been added.
      this.billingAct.adapter.refresh();
   }
}
