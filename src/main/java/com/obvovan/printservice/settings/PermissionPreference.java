package com.obvovan.printservice.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

import com.obvovan.printservice.RequestPermissionActivity;

/**
 * This preference that opens a new dialog where the necessary permissions for this application are
 * shown.
 */
@SuppressWarnings("WeakerAccess")
class PermissionPreference extends ListPreference {

    public PermissionPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The list dialog is never shown; the preference only launches RequestPermissionActivity.
     */
    @Override
    protected void showDialog(final Bundle state) {
        final Intent intent = new Intent(getContext(), RequestPermissionActivity.class);

        getContext().startActivity(intent);
    }
}
