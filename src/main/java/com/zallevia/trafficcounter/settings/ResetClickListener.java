/*
 * Asks the user to confirm a counter reset: a click on the reset preference shows a Yes/No dialog
 * whose buttons are handled by ResetConfirmListener and ResetCancelListener, and both of these
 * receive this listener to reach the activity and counter type.
 */
package com.zallevia.trafficcounter.settings;

import android.app.AlertDialog;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

import com.zallevia.trafficcounter.counter.CounterType;

final class ResetClickListener implements OnPreferenceClickListener {
    final PrefPhone phone;
    final CounterType type;

    ResetClickListener(PrefPhone phone, CounterType type) {
        this.phone = phone;
        this.type = type;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = new AlertDialog.Builder(phone.activity);
        // Not cancelable, so back or an outside touch does not close the dialog; the user must
        // pick Yes or No.
        builder.setMessage("Reset counter?").setCancelable(false).setTitle("Reset")
                .setPositiveButton("Yes", new ResetConfirmListener(this))
                .setNegativeButton("No", new ResetCancelListener(this));
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }
}
