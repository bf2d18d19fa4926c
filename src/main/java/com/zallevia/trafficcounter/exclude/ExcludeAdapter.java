/*
 * Backs a list view with ExcludeNumberItem rows kept in a Vector, each row carrying its own
 * pre-inflated view. The listeners in this package call addItem and removeItem, and each call
 * notifies the list so it redraws. Adding re-sorts the whole Vector, while removing leaves the
 * remaining order as it is.
 */
package com.zallevia.trafficcounter.exclude;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.Vector;

final class ExcludeAdapter extends BaseAdapter {
    
    final ExcludeNumberList list;
    private Vector<ExcludeNumberItem> items = 
        new Vector<ExcludeNumberItem>();
    
    ExcludeAdapter(ExcludeNumberList list) {
        this.list = list;
    }
    
    @Override
    public final Object getItem(int position) {
        return this.itemAt(position);
    }
    public final void addItem(ExcludeNumberItem item) {
        this.items.add(item);
        // Sorting by ExcludeNumberItem.compareTo and then reversing gives descending string order,
        // so "200" is listed before "1000" because '2' is greater than '1'.
        Collections.sort(this.items);
        Collections.reverse(this.items);
        this.notifyDataSetChanged();
    }
    public final void removeItem(ExcludeNumberItem item) {

        this.items.remove(item);
        this.notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    public final ExcludeNumberItem itemAt(int position) {
        return this.items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        // The position doubles as the id, so the id of a row shifts whenever an item is added or
        // removed before it.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the item's stored view is returned as is.
        return this.items.get(position).view;
    }

}
