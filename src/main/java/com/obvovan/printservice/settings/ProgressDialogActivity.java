/*
 * Shows a progress dialog and closes its own task when a FINISH_DIALOG broadcast arrives, when the
 * dialog is cancelled or when the activity stops. The receiver is registered in onCreate and
 * unregistered in onDestroy. onDestroy also records the closing time as DIALOG_DISMISS_TIME in the
 * DIALOG_DISMISS preferences.
 */
package com.obvovan.printservice.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obvovan.printservice.R;

/**
 * Shows a progress dialog that is closed when a finish broadcast is received.
 */
public class ProgressDialogActivity extends Activity {

    /**
     * Shared preference to store the dialog dismiss time.
     */
    private SharedPreferences prefs;

    /**
     * The progress dialog, dismissed when the activity is destroyed.
     */
    private AlertDialog dialog;

    /**
     * Receiver for closing the progress dialog correctly.
     */
    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finishAndRemoveTask();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This registration is paired with unregisterReceiver in onDestroy. Every finish path goes
        // through finishAndRemoveTask, which ends in onDestroy.
        this.registerReceiver(finishReceiver, new IntentFilter("FINISH_DIALOG"));
        prefs = this.getSharedPreferences("DIALOG_DISMISS", Context.MODE_PRIVATE);

        final View content = LayoutInflater.from(this).inflate(R.layout.view_progress, null);
        ((TextView) content.findViewById(R.id.message)).setText(R.string.progress_dialog_message);

        dialog = new AlertDialog.Builder(this)
            .setView(content)
            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finishAndRemoveTask();
                }
            })          // Dismiss dialog if canceled
            .create();
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Dismissing the dialog first keeps its window from outliving the activity.
        dialog.dismiss();
        super.onDestroy();
        SharedPreferences.Editor editor = prefs.edit();
        // The stored value is the wall-clock time in milliseconds at which the screen was closed,
        // whichever path closed it.
        editor.putLong("DIALOG_DISMISS_TIME", System.currentTimeMillis()); // Save dismiss time
        editor.apply();
        this.unregisterReceiver(finishReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen, for example by switching to another app, ends the task, so the
        // dialog is never shown again when the user returns.
        finishAndRemoveTask();
    }
}
