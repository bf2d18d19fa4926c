/*
 * Activity that BillingAct opens when adding is refused. It shows the pro_limit layout with a
 * close button that finishes it and an open button that opens a store page.
 */
package com.zallevia.trafficcounter.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import com.zallevia.trafficcounter.R;

public class ProBillingNotification extends Activity {
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.pro_limit);
      ((Button) this.findViewById(R.id.btn_close)).setOnClickListener(new ProBillingCloseListener(this));
      ((Button) this.findViewById(R.id.btn_open)).setOnClickListener(new ProBillingOpenListener(this));
   }

   /**
    * Started without a result, so the caller is not told how it was closed.
    */
   public static void show(Activity activity) {
      activity.startActivity(new Intent(activity, ProBillingNotification.class));
   }
}
