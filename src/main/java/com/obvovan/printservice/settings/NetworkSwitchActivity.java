/*
 * Lets the user turn a Wi-Fi-only switch on or off and keeps the stored Wi-Fi-only preference in
 * step with the result. Turning it on shows a non-cancelable progress dialog and asks
 * NetworkSwitch to bind the process to a Wi-Fi network, with a timeout. The listener stores the
 * outcome and posts all dialog work to the main thread through the handler. Turning it off unbinds
 * the process and clears the preference. A failure unchecks the switch and shows an error dialog.
 */
package com.obvovan.printservice.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.net.NetworkCapabilities;
import android.os.Bundle;
import android.os.Handler;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.Switch;

import com.obvovan.printservice.R;

/**
 * Shows a dialog for the network switch.
 */
public class NetworkSwitchActivity extends Activity {
    /**
     * handler for callback methods
     */
    private final Handler handler = new Handler();
    /**
     * switch for network switch
     */
    private Switch networkSwitch = null;
    /**
     * dialog shown when a network switch is running
     */
    private AlertDialog progressDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_network_switch);

        setTitle(R.string.title_activity_settings);

        // The view is taken to be a Switch; a missing view only skips wiring.
        networkSwitch = findViewById(R.id.switch_network_switch);
        if (networkSwitch != null) {
            // The stored state is applied before the listener is attached, so restoring a checked
            // switch here does not start a new network switch.
            networkSwitch.setChecked(NetworkSwitch.Preferences.isWifiOnly(NetworkSwitchActivity.this));

            networkSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                    if (isChecked) {
                        startNetworkSwitch();
                    } else {
                        NetworkSwitch.unbindProcessNetwork(NetworkSwitchActivity.this);
                        NetworkSwitch.Preferences.setWifiOnly(
                                NetworkSwitchActivity.this, false);
                    }
                }
            });
        }
    }

    /**
     * Starts the network switch.
     */
    private void startNetworkSwitch() {
        // block events and show progress dialog
        showProgressDialog();

        // The listener can be called off the main thread, from the network callback or the timer.
        // It therefore writes preferences directly but hands dialog and switch changes to the
        // handler, which was created on the main thread with the activity. The 5000 is the timeout
        // in milliseconds, after which NetworkSwitch reports the network as unavailable.
        NetworkSwitch.requestTransportNetwork(this, NetworkCapabilities.TRANSPORT_WIFI,
                new NetworkSwitch.NetworkSwitchListener() {
                    @Override
                    public void onAvailable() {
                        NetworkSwitch.Preferences.setWifiOnly(
                                NetworkSwitchActivity.this, true);

                        // run method on the main thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                dismissProgressDialog();
                            }
                        });
                    }

                    @Override
                    public void onUnavailable() {
                        NetworkSwitch.Preferences.setWifiOnly(
                                NetworkSwitchActivity.this, false);

                        // run method on the main thread
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // A screen destroyed while waiting shows no dialog.
                                if (isDestroyed()) {
                                    return;
                                }
                                // Unchecking fires the change listener again with isChecked false.
                                // That unbinds the process network and stores false a second time,
                                // but it does not start another switch.
                                networkSwitch.setChecked(false);

                                showErrorDialog();
                                dismissProgressDialog();
                            }
                        });
                    }
                }, 5000);
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the progress dialog from outliving the activity's window when the
        // screen is closed while a switch is running.
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Show an error dialog that the network could not be switched.
     */
    private void showErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(NetworkSwitchActivity.this);
        builder.setMessage(R.string.light_mode_error);
        builder.setPositiveButton(R.string.button_ok, null);
        builder.create().show();
    }

    /**
     * Shows the progress dialog.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NetworkSwitchActivity.this);
            builder.setMessage(R.string.light_mode_processing);
            builder.setCancelable(false);
            progressDialog = builder.create();
        }

        // The dialog is built once and then reused, so repeated toggles show the same instance
        // instead of stacking new ones.
        progressDialog.show();
    }

    /**
     * Dismisses the progress dialog.
     */
    private void dismissProgressDialog() {
        // The dialog is null until the first switch starts, which covers onDestroy running before
        // any toggle.
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
