package com.obvovan.printservice.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkRequest;
import android.os.Build;
import android.support.annotation.NonNull;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Support class for switching to a certain network type.
 */
@SuppressWarnings("WeakerAccess")
public class NetworkSwitch {

    /**
     * Requests that the network switches to having a transport of network type. This only supports
     * switching the process the is calling this method.
     *
     * @param context    context for switching the network
     * @param type       network transport type that should be switched to. See {@link
     *                   NetworkCapabilities#TRANSPORT_CELLULAR},
     *                   {@link NetworkCapabilities#TRANSPORT_ETHERNET},
     *                   {@link NetworkCapabilities#TRANSPORT_VPN},
     *                   {@link NetworkCapabilities#TRANSPORT_WIFI},
     *                   {@link NetworkCapabilities#TRANSPORT_WIFI_AWARE}
     * @param listener   listener that gets called if the transport could be switched or not
     * @param timeout_ms timeout in ms after which the network switch is canceled. If -1 is passed
     *                   this is deactivated.
     */
    public static void requestTransportNetwork(@NonNull Context context, int type, @NonNull final NetworkSwitchListener listener, int timeout_ms) {
        // Below API 21 NetworkRequest does not exist, so the call does nothing and the listener is
        // never called.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            final NetworkRequest networkRequest =
                    new NetworkRequest.Builder()
                            .addTransportType(type)
                            .build();

            // used to guard asynchronous calls to ensure only one is handled
            final TaskState taskState = new TaskState();
            // times out the search for the network; cancelled by whichever event finishes first
            final Timer timer = new Timer();

            final ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(Network network) {
                    super.onAvailable(network);

                    // tryFinish returns false only for the first caller, so the first event to
                    // arrive wins.
                    if (!taskState.tryFinish()) {
                        // we finished the task first
                        timer.cancel();
                        if (listener != null) {
                            listener.onAvailable();
                        }
                        // switch process to this network
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            connectivityManager.bindProcessToNetwork(network);
                        } else {
                            ConnectivityManager.setProcessDefaultNetwork(network);
                        }
                        // Unregistering after binding keeps later availability changes from firing
                        // the listener again.
                        connectivityManager.unregisterNetworkCallback(this);
                    }
                    // else the timeout was first --> we do nothing
                }

                @Override
                public void onUnavailable() {
                    super.onUnavailable();

                    if (!taskState.tryFinish()) {
                        // we finished the task first
                        timer.cancel();
                        if (listener != null) {
                            listener.onUnavailable();
                        }

                        connectivityManager.unregisterNetworkCallback(this);
                    }
                    // else timeout was first --> we do nothing
                }
            };

            try {
                connectivityManager.requestNetwork(networkRequest, networkCallback);

                // A timeout of -1 disables the timer, so the listener may then never be called if
                // neither callback fires.
                if (timeout_ms != -1) {
                    // start a timer that times out the search for the network
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (!taskState.tryFinish()) {
                                // timeout was first
                                timer.cancel();
                                if (listener != null) {
                                    listener.onUnavailable();
                                }

                                // Unregistering here stops the pending request so a late
                                // onAvailable cannot bind the process.
                                connectivityManager.unregisterNetworkCallback(networkCallback);
                            }
                            // else the network was first --> we do nothing
                        }
                    }, timeout_ms);
                }

            } catch (RuntimeException maybe_kitkat_bug) {
                // requestNetwork can throw a RuntimeException; the listener is then told the
                // network is unavailable and the timer is stopped.
                timer.cancel();
                listener.onUnavailable();
            }
        }
    }

    /**
     * Unbind a potential network switch of the process that is calling this method.
     *
     * @param context provides the context used to unbind a potentially switched network
     * @return true is unbind and false if the unbind failed
     */
    public static boolean unbindProcessNetwork(@NonNull Context context) {
        // Passing null to either bind call clears the process binding; the API split matches the
        // one in requestTransportNetwork.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            return connectivityManager.bindProcessToNetwork(null);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return ConnectivityManager.setProcessDefaultNetwork(null);
        }

        // no unbind necessary on older versions
        return true;
    }

    /**
     * Listener informing after a network switch has been handled.
     */
    public interface NetworkSwitchListener {
        /**
         * Network was activated.
         */
        void onAvailable();

        /**
         * Network could not be activated.
         */
        void onUnavailable();
    }

    /**
     * Holds a task state, for when a task was finished successfully.
     */
    static class TaskState {
        // true if task was already finished
        private boolean done = false;

        /**
         * Private constructor; only the enclosing class creates instances, one per request.
         */
        private TaskState() {
        }

        /**
         * Tries to finish the task thread safely.
         *
         * @return returns false if the task was finished first with this method. Returns true if
         * the task was already finished otherwise.
         */
        public synchronized boolean tryFinish() {
            if (done) {
                // task was already done
                return true;
            } else {
                done = true;
                return false;
            }
        }
    }

    /**
     * Gives access to the preferences of this class.
     */
    public static class Preferences {
        /**
         * Key if only Wi-Fi preferences are activated
         */
        private static final String KEY_WIFI_ONLY = "network_switch_wifionly";

        /**
         * Gets a shared preference for the given application.
         *
         * @param context provides the context fur accessing the shared preferences
         * @return returns the shared preferences of the given application.
         */
        private static SharedPreferences getPreferences(Context context) {
            // MODE_MULTI_PROCESS lets the print service process and settings UI read this file;
            // the flag does not guarantee cross-process consistency.
            return context.getSharedPreferences("com.obvovan.printservice.settings.NetworkSwitch.Preferences", Context.MODE_MULTI_PROCESS);
        }

        /**
         * Get if preference to activate Wi-Fi only is set.
         *
         * @param context provides the application for accessing the shared preferences
         * @return true if Wi-Fi only is activated by the preferences
         */
        public static boolean isWifiOnly(Context context) {
            return getPreferences(context).getBoolean(KEY_WIFI_ONLY, false);
        }

        /**
         * Sets if Wi-Fi only should be used.
         *
         * @param context     provides the application for accessing the shared preferences
         * @param use_wifi_only states if Wi-Fi only should be activated
         */
        public static void setWifiOnly(Context context, boolean use_wifi_only) {
            // apply writes asynchronously, so a read in another process right after may still see
            // the old value.
            SharedPreferences.Editor edit = getPreferences(context).edit();
            edit.putBoolean(KEY_WIFI_ONLY, use_wifi_only);
            edit.apply();
        }
    }
}
