package com.zallevia.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * List view adapter implementing a thread safe structure as well as
 * providing a footer item that can be added to the item list visible
 * only if the adapter is empty.
 */
public final class ItemAdapter extends BaseAdapter {

    /** The items that can be visible at a state. */
    private CopyOnWriteArrayList visibleItems = new CopyOnWriteArrayList();

    /** The available items. */
    private CopyOnWriteArrayList items = new CopyOnWriteArrayList();

    /** Footer item. */
    private AdapterItem footerItem = null;

    /**
     * Item that is currently in focus.
     */
    private AdapterItem selectedItem = null;

    @Override
    public final Object getItem(final int position) {
        // Delegates to getItemAt, so a position past the visible items yields null instead of
        // throwing.
        return getItemAt(position);
    }


    /**
     * Added items stay hidden until refresh() copies them into the visible list.
     */
    public final synchronized void addItem(
            final AdapterItem item) {
        this.items.add(item);
    }

    public final synchronized AdapterItem getItemAt(final int position) {
        // Positions at or beyond the visible size return null. A negative position reaches the
        // list's get and throws IndexOutOfBoundsException.
        return visibleItems.size() > position ? ((AdapterItem) visibleItems.get(position)) : null;
    }

    /**
     * Not synchronized. It reads a snapshot of the copy-on-write list and returns the first item
     * with the id, or null.
     */
    public final AdapterItem findItemById(final long id) {
        AdapterItem item = null;
        for (AdapterItem anItem : ((CopyOnWriteArrayList<AdapterItem>) items)) {
            if (anItem.getId() == id) {
                item = anItem;
                break;
            }
        }

        return item;
    }

    public final synchronized void removeItemById(
            final long id) {
        AdapterItem match = null;
        for (Object currentItem : items) {
            if (((AdapterItem) currentItem).getId() == id) {
                match = (AdapterItem) currentItem;
                break;
            }
        }
        // With no match this passes null. Removing null leaves the list as it is unless the list
        // holds null.
        removeItem(match);
    }

    public final synchronized void removeItem(
            final AdapterItem item) {
        if (this.selectedItem == item) {
            this.selectedItem = null;
        }
        this.items.remove(item);
    }

    /**
     * The visible list is rebuilt before notifyDataSetChanged, so the view only ever sees the
     * finished list.
     */
    public final synchronized void refresh() {
        this.visibleItems.clear();
        this.visibleItems.addAll(items);

        // If the item list is empty, put the footer view, if available,
        // into the list of visible items.
        if (this.visibleItems.size() <= 0 && this.footerItem != null) {
            // The footer becomes position 0, so an empty adapter reports a count of 1.
            visibleItems.add(this.footerItem);
        }

        notifyDataSetChanged();
    }

    /**
     * Removes all items stored in the adapter and refreshes the
     * visible items.
     */
    public final void clearAll() {
        this.items.clear();
        this.refresh();
    }

    /**
     * Removes all items stored in the adapter without a refresh.
     */
    public final void clearItems() {
        // The visible items keep showing the old entries until refresh() is called.
        this.items.clear();
    }

    @Override
    public final synchronized int getCount() {
        // Counts visible items, including the footer when it is shown.
        return visibleItems.size();
    }

    public final int getItemCount() {
        // Counts stored items only; the footer is never included.
        return this.items.size();
    }

    @Override
    public final synchronized long getItemId(
            final int position) {
        return getItemAt(position).getId();
    }

    @Override
    public final synchronized View getView(
            final int position,
            final View convertView,
            final ViewGroup parent) {
        return getItemAt(position).getView();
    }

    public final void setFooterItem(
            final AdapterItem footerItem) {
        this.footerItem = footerItem;
    }

}
