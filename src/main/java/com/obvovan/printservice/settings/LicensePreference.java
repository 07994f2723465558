package com.obvovan.printservice.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * This preference is a button that opens a new dialog where the licences of this application
 * are shown.
 */
@SuppressWarnings("WeakerAccess")
class LicensePreference extends ListPreference {
    /**
     * Create license preference for given context.
     *
     * @param context active context
     */
    public LicensePreference(final Context context) {
        super(context);
    }

    /**
     * Inflate the license preference view from the given preference and context.
     *
     * @param context active context
     * @param attrs   custom attributes
     */
    public LicensePreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Overriding showDialog replaces the list dialog entirely, so the preference acts as a button
     * that opens LicenseActivity.
     */
    @Override
    protected void showDialog(final Bundle state) {
        final Intent licensesIntent = new Intent(getContext(), LicenseActivity.class);

        // Started from the preference's context; the intent has no new-task flag, so this relies
        // on that context being an activity.
        getContext().startActivity(licensesIntent);
    }
}
