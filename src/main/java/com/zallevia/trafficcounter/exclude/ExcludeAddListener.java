/*
 * On click, reads the typed number, adds a new row for it to the list's adapter, stores it through
 * the list's numbers store, and then clears the input field. Empty or repeated input is not
 * checked here, so it is passed on to both.
 */
package com.zallevia.trafficcounter.exclude;

import android.view.View;
import android.widget.EditText;

final class ExcludeAddListener implements View.OnClickListener {

    final ExcludeNumberList list;
    final EditText text;
    
    ExcludeAddListener(ExcludeNumberList list, EditText text) {
        this.list = list;
        this.text = text;
    }

    @Override
    public final void onClick(View v) {
        String number = this.text.getText().toString();
        ExcludeNumberItem item = new ExcludeNumberItem(this.list, number);
        this.list.adapter.addItem(item);
        this.list.numbers.addExclude(number);
        this.text.setText("");
    }
}
