/*
 * List row for one billing item. The constructor inflates listrow_billing and keeps its views.
 * bind then loads the item's type, direction and price from pref_billitems and shows the cost of
 * the buffered traffic. bind runs once from the constructor and again whenever BillingAct handles
 * an edit result for this id.
 */
package com.zallevia.trafficcounter.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevia.trafficcounter.R;
import com.zallevia.trafficcounter.TrafficContext;
import com.zallevia.trafficcounter.counter.CounterType;
import com.zallevia.trafficcounter.counter.Direction;
import com.zallevia.trafficcounter.counter.TrafficRepository;
import com.zallevia.trafficcounter.extra.FormatUtil;
import com.zallevia.util.AdapterItem;
import com.zallevia.util.MathUtils;

public final class BillingItem implements AdapterItem {
   private TextView costInfoText;
   public CounterType countType;
   private TextView currencyText;
   public Direction countDirection;
   private TextView directionText;
   private TextView typeDescr;
   /**
    * The suffix of this item's pref_billitems keys, also used as the adapter id.
    */
   public final long itemId;
   private TextView costText;
   private ImageView typeIcon;
   public float price;
   private View rowView;

   public BillingItem(TrafficContext context, long itemId) {
      this.itemId = itemId;
      // Inflated with no parent, and getView hands this same view to the adapter.
      rowView = (LinearLayout) ((LayoutInflater) context.getSystemService("layout_inflater"))
            .inflate(R.layout.listrow_billing, null);
      typeIcon = (ImageView) rowView.findViewById(R.id.img_type);
      typeDescr = (TextView) rowView.findViewById(R.id.txt_type_descr);
      directionText = (TextView) rowView.findViewById(R.id.txt_direction);
      costText = (TextView) rowView.findViewById(R.id.txt_cost);
      costInfoText = (TextView) rowView.findViewById(R.id.txt_cost_info);
      currencyText = (TextView) rowView.findViewById(R.id.txt_currency);
      this.bind(context);
   }

   @Override
   public final View getView() {
      return rowView;
   }

   @Override
   public final long getId() {
      return itemId;
   }

   public final void bind(TrafficContext context) {
      SharedPreferences prefs = context.getSharedPreferences("pref_billitems", Context.MODE_PRIVATE);
      countType = CounterType.fromCode(prefs.getInt("billitem_ct_" + itemId, CounterType.CALL.getCode()));
      countDirection = Direction.fromCode(prefs.getInt("billitem_cd_" + itemId, Direction.TOTAL.getCode()));
      // A price that was never saved is 0.0, which makes the cost 0.
      price = prefs.getFloat("billitem_price_" + itemId, 0.0F);
      typeIcon.setImageResource(countType.getIconRes());
      typeDescr.setText(countType.getLabel());
      directionText.setText(countDirection.getLabel());
      // counts[0] is incoming, counts[1] is outgoing
      long[] counts = context.getTrafficBuffer().getBufferedValues(countType);
      long count;
      switch (countDirection) {
      case TOTAL:
         // For example, 300 incoming plus 120 outgoing gives 420 for TOTAL.
         count = counts[0] + counts[1];
         break;
      case INCOMING:
         count = counts[0];
         break;
      case OUTGOING:
         count = counts[1];
         break;
      default:
         count = 0L;
         break;
      }
      double cost;
      switch (countType) {
      case CALL:
         // Calls are counted in seconds and billed per minute
         cost = MathUtils.round(count / 60.0F * price, 2);
         break;
      case SMS:
         // Each message costs price, so 12 messages at 0.10 give 1.2.
         cost = MathUtils.round(count * price, 2);
         break;
      case CELL:
      case WIFI:
         // Data is counted in bytes and billed per megabyte
         cost = MathUtils.round(count / 1048576.0 * price, 2);
         break;
      default:
         cost = 0.0;
         break;
      }
      // String concatenation prints the double as is, e.g. 1.2 rather than 1.20.
      costText.setText("" + cost);
      currencyText.setText(FormatUtil.getCurrencySymbol());
      TrafficRepository stats = context.getStatsStore();
      // The caption is the stats store's timespan label for this counter type.
      costInfoText.setText(stats.getTimespanLabel(countType));
   }
}
