/*
 * Keeps excluded numbers as keys in a private SharedPreferences file per counter type, named
 * "exclude_" plus the type's code. Only the keys are read back, and the value written is always 1.
 * Each add or remove commits synchronously and then reloads the cached key array.
 */
package com.zallevia.trafficcounter.exclude;

import android.content.Context;
import android.content.SharedPreferences;

import com.zallevia.trafficcounter.counter.CounterType;

import java.util.Set;

public final class ExcludeStore {
    
    private SharedPreferences prefs;
    private String[] excludedNumbers;
    
    public ExcludeStore(Context context, CounterType type) {
        this.prefs = context.getSharedPreferences(
                "exclude_" + type.getCode(), Context.MODE_PRIVATE);
        
        this.excludedNumbers = this.loadExcludes();
    }
    
    public final void addExclude(String number) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // Adding a number that is already present overwrites the same key, so repeats collapse
        // into one entry.
        editor.putLong(number, 1l);
        editor.commit();
        
        this.excludedNumbers = this.loadExcludes();
    }
    
    public final void removeExclude(String number) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.remove(number);
        editor.commit();
        
        this.excludedNumbers = this.loadExcludes();
    }
    
    public final String[] loadExcludes() {
        Set<String> keys = this.prefs.getAll().keySet();
        // The array follows the key set's iteration order; no sorting happens here.
        return keys.toArray(new String[keys.size()]);
    }

}
