package com.obvovan.printservice.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.util.AttributeSet;

/**
 * This Preference only starts the {@link NetworkSwitchActivity}.
 */
public class NetworkSwitchPreference extends ListPreference {

    /**
     * Create network switch preference for given context.
     *
     * @param context active context
     */
    public NetworkSwitchPreference(Context context) {
        super(context);
    }

    /**
     * Inflate the network switch preference view from the given preference and context.
     *
     * @param context active context
     * @param attrs   custom attributes
     */
    public NetworkSwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces the list dialog with a launch of NetworkSwitchActivity.
     */
    @Override
    protected void showDialog(Bundle state) {
        Intent intent = new Intent(getContext(), NetworkSwitchActivity.class);
        getContext().startActivity(intent);
    }
}
