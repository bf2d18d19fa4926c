/*
 * Tab activity that lists billing items. Each item's id is a key in the pref_billing_itemids
 * preferences, and its settings live in the pref_billitems store written by BillingAddAct.
 * LoadBillingTask fills the list. Add launches BillingAddAct with request code 1 and a fresh id
 * from nextItemId. A long click opens a menu whose BillingItemMenuListener edits (request 2) or
 * removes an item. The refresh receiver registered in onCreate is unregistered in onDestroy.
 */
package com.zallevia.trafficcounter.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zallevia.tabs.TabChildAct;
import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.util.ItemAdapter;

import java.util.Iterator;
import java.util.Set;

public class BillingAct extends TabChildAct implements View.OnClickListener, AdapterView.OnItemLongClickListener {
   private Button addButton;
   ItemAdapter adapter;
   Activity activity;
   private ListView billingList;
   TrafficContext context;
   private SharedPreferences defaultPrefs;
   SharedPreferences itemPrefs;
   private BroadcastReceiver refreshReceiver;

   // Billing item ids are stored as the keys of the given preferences
   static long[] readItemIds(SharedPreferences preferences) {
      // Stored values are ignored, and an empty store gives an empty array. A key that is not a
      // decimal long makes Long.valueOf throw NumberFormatException.
      Set<String> keys = preferences.getAll().keySet();
      long[] ids = new long[keys.size()];
      int index = 0;
      Iterator<String> iterator = keys.iterator();
      while (iterator.hasNext()) {
         ids[index] = Long.valueOf(iterator.next());
         index++;
      }
      return ids;
   }

   @Override
   public void onCreate(Bundle bundle) {
      super.onCreate(bundle);
      this.setContentView(R.layout.billing);
      this.activity = this;
      this.context = (TrafficContext) this.getApplicationContext();
      this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(this.context);
      this.itemPrefs = this.context.getSharedPreferences("pref_billing_itemids", MODE_PRIVATE);
      this.addButton = (Button) this.findViewById(R.id.btn_add);
      this.addButton.setOnClickListener(this);
      this.billingList = (ListView) this.findViewById(R.id.list_billing);
      this.adapter = new ItemAdapter();
      this.billingList.setAdapter(this.adapter);
      this.billingList.setOnItemLongClickListener(this);
      IntentFilter filter = new IntentFilter();
      filter.addAction("com.zallevia.trafficcounter.REFRESH_BUTTON");
      this.refreshReceiver = new BillingRefreshReceiver(this);
      // It is registered on the application context, so onDestroy must unregister it or it
      // outlives the activity.
      this.context.registerReceiver(this.refreshReceiver, filter);
      this.loadItems();
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      this.context.unregisterReceiver(this.refreshReceiver);
   }

   public final void loadItems() {
      // The ids are read off the UI thread. The adapter is cleared first and refilled when they
      // come back.
      new LoadBillingTask(this).execute(new Void[0]);
   }

   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      // Request 1 is add and request 2 is edit. Only RESULT_OK is handled, so a cancelled form
      // changes nothing.
      if (requestCode == 1 && resultCode == RESULT_OK) {
         long id = data.getLongExtra("id", 0L);
         // The new row reads its settings from pref_billitems, which BillingAddAct committed
         // before returning.
         BillingItem item = new BillingItem(this.context, id);
         this.adapter.addItem(item);
         this.adapter.refresh();
         SharedPreferences.Editor editor = this.itemPrefs.edit();
         // readItemIds uses only the key, so the value 123 is never read back.
         editor.putLong("" + id, 123L);
         editor.commit();
         String message = "BA: add new billing item " + id;
      }
      if (requestCode == 2 && resultCode == RESULT_OK) {
         long id = data.getLongExtra("id", 0L);
         // Editing keeps the same row object and rebinds it, so its labels and cost are
         // recomputed. An id not in the adapter is ignored.
         BillingItem item = (BillingItem) this.adapter.findItemById(id);
         if (item != null) {
            item.bind(this.context);
         }
      }
   }

   @Override
   public void onClick(View view) {
      if (view == this.addButton) {
         TrafficContext.isDebugBuild();
         // Adding works only while the list is empty; with one or more items, the pro limit screen
         // opens instead.
         if (this.adapter.getItemCount() > 0) {
            ProBillingNotification.show(this);
         } else {
            BillingAddAct.launch(this, 1, this.nextItemId());
         }
      }
   }

   @Override
   public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
      BillingItem item = (BillingItem) this.adapter.getItemAt(position);
      if (item != null) {
         // BillingItemMenuListener switches on these positions, with 0 for Edit and 1 for Remove,
         // so this order must match it.
         CharSequence[] options = {"Edit", "Remove"};
         AlertDialog.Builder builder = new AlertDialog.Builder(this);
         builder.setTitle(null);
         builder.setItems(options, new BillingItemMenuListener(this, item));
         builder.create().show();
      }
      return false;
   }

   /**
    * Reads billing_id_last, adds one and commits the result before returning, so a fresh store
    * hands out 1, then 2, then 3. Synchronized keeps two calls on this activity from getting the
    * same id.
    */
   private synchronized long nextItemId() {
      long id = this.defaultPrefs.getLong("billing_id_last", 0L) + 1L;
      SharedPreferences.Editor editor = this.defaultPrefs.edit();
      editor.putLong("billing_id_last", id);
      editor.commit();
      return id;
   }
}
