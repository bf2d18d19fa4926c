/*
 * Fragment that shows a title bar. The title view is found in initViews, so setHeaderTitle can be
 * called only after initViews has run.
 */
package com.zallevia.trafficcounter;

import android.view.View;
import android.widget.TextView;

public class HeaderFragment
    extends TrafficFragment
{

    public HeaderFragment() {
    }

    @Override
    protected final void initViews(View view) {
        titleView = (TextView)view.findViewById(R.id.txt_title);
    }

    public final void setHeaderTitle(String headerTitle) {
        titleView.setText(headerTitle);
    }

    private TextView titleView;
}
