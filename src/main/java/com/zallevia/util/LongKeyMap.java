/*
 * Maps long keys to values using two parallel lists, where the value at index i belongs to the key
 * at index i. put appends a new pair or overwrites the value at the key's index, and get and
 * containsKey find that index by a linear scan. These methods synchronize on the instance, while
 * iterator and copyKeys iterate over or copy the copy-on-write lists without taking the lock.
 */
package com.zallevia.util;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Map-like structure. Provides synchronization and does not expose the
 * inner collections.
 */
public final class LongKeyMap<V> implements Iterable<V> {

    /**
     * CopyOnWriteArrayList structures are used to enable iteration.
     */
    private final CopyOnWriteArrayList<Long> keys = new CopyOnWriteArrayList<Long>();
    private final CopyOnWriteArrayList<V> values = new CopyOnWriteArrayList<V>();

    public final synchronized void put(final long key, final V value) {
        final int keyIndex = indexOfKey(key);
        if (keyIndex < 0) {
            keys.add(key);
            values.add(value);
        } else {
            // Replacing in place keeps both lists the same length and index-aligned.
            values.set(keyIndex, value);
        }
    }
    
  public final synchronized boolean containsKey(final long key) {
      return indexOfKey(key) >= 0;
  }

  private synchronized int indexOfKey(final long key) {
      int index = -1;
      for (Object keyObject : keys) {
          // keys.indexOf returns the first equal Long, which is this position, because put never
          // adds a duplicate key.
          if(key == (Long) keyObject) {
              index = keys.indexOf(keyObject);
              break;
          }
      }
      return index;
  }

  public final CopyOnWriteArrayList<Long> copyKeys() {
      return new CopyOnWriteArrayList<Long>(keys);
  }

  public final synchronized V get(final long key) {
      V value = null;
      final int keyIndex = indexOfKey(key);
      if (keyIndex >= 0) {
          value = values.get(keyIndex);
      }
      return value;
  }

  @Override
  public final Iterator<V> iterator() {
      return values.iterator();
  }

}
