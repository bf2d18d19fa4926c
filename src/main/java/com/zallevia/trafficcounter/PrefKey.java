/*
 * Preference keys, each paired with an index. The two exclusion keys are built from the SMS and
 * call counter type codes, as "exclude_" followed by the code.
 */
package com.zallevia.trafficcounter;

import com.zallevia.trafficcounter.counter.CounterType;

enum PrefKey {
    
    PREF(0, "prefdefault"),
    COUNT(1, "pref_phone_count"),
    BILLING_IDS(2, "pref_billing_itemids"),
    BILLING_ITEMS(3, "pref_billitems"),
    EXCLUDE_SMS(4, "exclude_" + CounterType.SMS.getCode()),
	EXCLUDE_CALL(5, "exclude_" + CounterType.CALL.getCode());
    
    public final String key;
    public final int index;

    PrefKey(int index, String key) {
        this.index = index;
        this.key = key;
    }
}
