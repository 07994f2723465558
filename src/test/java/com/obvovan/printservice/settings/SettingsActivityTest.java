/*
 * Opens SettingsActivity under Robolectric and checks each of its four rows. Row 0 opens the
 * licence screen, whose title link opens the OSS screen. Row 1 opens a switch that saves
 * Wi-Fi-only through NetworkSwitch.Preferences. Row 2 opens a permission request screen that
 * finishes once results arrive. The click helper, shared by all tests, performs a row click and
 * returns the intent of the activity it started.
 */
package com.obvovan.printservice.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.Switch;

import com.obvovan.printservice.R;
import com.obvovan.printservice.RequestPermissionActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /** Clicks row {@code position} of the settings list and returns the activity it started. */
    private static Intent click(SettingsActivity settings, int position) {
        ListView list = settings.getListView();
        // A real row view from the adapter is passed to the click. getNextStartedActivity returns
        // null when nothing was started and removes the intent it returns, so each click reads
        // only its own.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void licenceRowOpensLicenceThenOss() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals(settings.getString(R.string.title_activity_settings), settings.getTitle().toString());
        // The four rows are licence, network switch, permissions and version, at positions 0 to 3
        // as the tests use them.
        assertEquals(4, settings.getListView().getAdapter().getCount());

        Intent intent = click(settings, 0);
        assertEquals(LicenseActivity.class.getName(), intent.getComponent().getClassName());
        LicenseActivity licence = Robolectric.buildActivity(LicenseActivity.class, intent).setup().get();
        licence.findViewById(R.id.textViewTitleLink).performClick();
        intent = shadowOf(licence).getNextStartedActivity();
        assertEquals(OssActivity.class.getName(), intent.getComponent().getClassName());
        // Built only to show that the OSS screen starts from the intent the link produced.
        Robolectric.buildActivity(OssActivity.class, intent).setup();

        // the version row is a title only
        assertNull(click(settings, 3));
    }

    @Test
    public void networkSwitchScreenSavesWifiOnly() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent intent = click(settings, 1);
        assertEquals(NetworkSwitchActivity.class.getName(), intent.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(NetworkSwitchActivity.class, intent).setup().get();
        Switch wifiOnly = screen.findViewById(R.id.switch_network_switch);

        // The switch is checked first. Every network callback the screen registered is then told a
        // network is available, and the preference is read only after the main looper has run.
        wifiOnly.setChecked(true);
        // the system reports Wi-Fi as available
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Each registered callback receives onAvailable with a network built by ShadowNetwork with
        // id 1.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        // Runs work posted to the main looper, so the saved preference is read after it is
        // written.
        ShadowLooper.idleMainLooper();
        assertTrue(NetworkSwitch.Preferences.isWifiOnly(screen));

        // Unchecking clears the preference with no network callback involved.
        wifiOnly.setChecked(false);
        ShadowLooper.idleMainLooper();
        assertFalse(NetworkSwitch.Preferences.isWifiOnly(screen));
    }

    @Test
    public void permissionRowAsksForPermissionsAndFinishes() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        Intent intent = click(settings, 2);
        assertEquals(RequestPermissionActivity.class.getName(), intent.getComponent().getClassName());
        Activity request = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();

        // The permissions asked in the last request. The check uses containsAll, so additional
        // permissions would still pass.
        String[] asked = shadowOf(request).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).containsAll(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.NEARBY_WIFI_DEVICES)));
        assertFalse(request.isFinishing());
        // Answers with the same request code. A new int array is all zeros, and 0 is
        // PERMISSION_GRANTED, so every permission counts as granted.
        request.onRequestPermissionsResult(shadowOf(request).getLastRequestedPermission().requestCode, asked, new int[asked.length]);
        assertTrue(request.isFinishing());
    }
}
