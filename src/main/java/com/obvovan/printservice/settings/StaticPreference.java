package com.obvovan.printservice.settings;

import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * This preference shows a preference as a title only that can not be clicked.
 */
@SuppressWarnings("WeakerAccess")
class StaticPreference extends ListPreference {
    public StaticPreference(final Context context) {
        super(context);
    }

    public StaticPreference(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty on purpose so clicking shows nothing and the preference stays a title.
     */
    @Override
    protected void showDialog(final Bundle state) {
        // do not show the dialog
    }
}
