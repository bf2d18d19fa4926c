package com.zallevia.util;

import android.view.View;

/**
 * List view item.
 */
public interface AdapterItem {

    /**
     * Lookups by id take the first match, so ids should be unique.
     */
    long getId();

    View getView();

}
