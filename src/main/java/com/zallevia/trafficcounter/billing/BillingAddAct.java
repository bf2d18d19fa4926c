/*
 * Form activity that edits one billing item's counter type, direction and price, keyed by the id
 * in its launch intent. onCreate loads the saved values from pref_billitems into the spinners and
 * the price field, defaulting to call, total and 0.15. Add writes the values back under the same
 * keys and returns them in a RESULT_OK intent. Callers start it through launch with a request
 * code. The result stays RESULT_CANCELED unless Add is pressed.
 */
package com.zallevia.trafficcounter.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.util.StringUtils;

public class BillingAddAct extends Activity implements View.OnClickListener {
   private Context appContext;
   private Button cancelButton;
   private EditText priceEdit;
   private Button addButton;
   private long itemId;
   private Spinner directionSpinner;
   private Spinner typeSpinner;
   private TextView currencyText;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.billing_entry_add);
      this.appContext = this.getApplicationContext();
      // If the extra is missing, 0 is used and the keys below end in 0.
      this.itemId = this.getIntent().getLongExtra("id", 0L);
      typeSpinner = (Spinner) this.findViewById(R.id.spin_counttype);
      directionSpinner = (Spinner) this.findViewById(R.id.spin_countdirection);
      addButton = (Button) this.findViewById(R.id.btn_add);
      cancelButton = (Button) this.findViewById(R.id.btn_cancel);
      priceEdit = (EditText) this.findViewById(R.id.edit_price);
      currencyText = (TextView) this.findViewById(R.id.txt_currency);
      currencyText.setText(FormatUtil.getCurrencySymbol());
      SharedPreferences prefs = this.appContext.getSharedPreferences("pref_billitems", MODE_PRIVATE);
      // Each key is a prefix plus the id, e.g. billitem_ct_5 for item 5. BillingItem.bind reads
      // the same keys.
      CounterType type = CounterType.fromCode(prefs.getInt("billitem_ct_" + this.itemId, CounterType.CALL.getCode()));
      Direction direction = Direction.fromCode(prefs.getInt("billitem_cd_" + this.itemId,
            Direction.TOTAL.getCode()));
      // The 0.15 default only fills the form; BillingItem.bind uses 0.0 for a price that was never
      // saved.
      float price = prefs.getFloat("billitem_price_" + this.itemId, 0.15F);
      // Positions 0 to 3 stand for cell, wifi, SMS and call. This switch and the one in onClick
      // must use the same order.
      switch (type) {
      case CELL:
         typeSpinner.setSelection(0);
         break;
      case WIFI:
         typeSpinner.setSelection(1);
         break;
      case SMS:
         typeSpinner.setSelection(2);
         break;
      case CALL:
         typeSpinner.setSelection(3);
         break;
      default:
         break;
      }
      // Positions 0 to 2 stand for total, incoming and outgoing, mirrored by the direction switch
      // in onClick.
      switch (direction) {
      case TOTAL:
         directionSpinner.setSelection(0);
         break;
      case INCOMING:
         directionSpinner.setSelection(1);
         break;
      case OUTGOING:
         directionSpinner.setSelection(2);
         break;
      default:
         break;
      }
      this.priceEdit.setText(String.valueOf(price));
      addButton.setOnClickListener(this);
      cancelButton.setOnClickListener(this);
      // Set up front so that any exit other than Add reports RESULT_CANCELED, which BillingAct
      // ignores.
      this.setResult(RESULT_CANCELED);
   }

   @Override
   public void onClick(View v) {
      if (v == addButton) {
         CounterType type;
         switch (typeSpinner.getSelectedItemPosition()) {
         case 0:
            type = CounterType.CELL;
            break;
         case 1:
            type = CounterType.WIFI;
            break;
         case 2:
            type = CounterType.SMS;
            break;
         case 3:
            type = CounterType.CALL;
            break;
         // An unknown position falls back to cell, just as direction below falls back to total.
         default:
            type = CounterType.CELL;
            break;
         }
         Direction direction;
         switch (directionSpinner.getSelectedItemPosition()) {
         case 0:
            direction = Direction.TOTAL;
            break;
         case 1:
            direction = Direction.INCOMING;
            break;
         case 2:
            direction = Direction.OUTGOING;
            break;
         default:
            direction = Direction.TOTAL;
            break;
         }
         // The parsed value is stored as given, with no range check here.
         float price = StringUtils.parseFloat(this.priceEdit.getText().toString());
         SharedPreferences.Editor editor = this.appContext.getSharedPreferences("pref_billitems", MODE_PRIVATE).edit();
         editor.putInt("billitem_ct_" + this.itemId, type.getCode());
         editor.putInt("billitem_cd_" + this.itemId, direction.getCode());
         editor.putFloat("billitem_price_" + this.itemId, price);
         // commit writes synchronously, so the values are saved before BillingAct builds or
         // rebinds the row from them.
         editor.commit();
         // The extras repeat the saved values, but BillingAct reads only id and takes the rest
         // from preferences.
         Intent result = new Intent();
         result.putExtra("id", this.itemId);
         result.putExtra("ct", type.getCode());
         result.putExtra("cd", direction.getCode());
         result.putExtra("price", price);
         this.setResult(RESULT_OK, result);
         this.finish();
      }

      if (v == cancelButton) {
         this.finish();
      }
   }

   /**
    * The id picks the item to edit. The request code comes back in the caller's onActivityResult,
    * where BillingAct uses 1 for add and 2 for edit.
    */
   public static void launch(Activity activity, int requestCode, long id) {
      Intent intent = new Intent(activity, BillingAddAct.class);
      intent.putExtra("id", id);
      activity.startActivityForResult(intent, requestCode);
   }
}
