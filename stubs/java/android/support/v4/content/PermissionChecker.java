// Stand-in for the Android support library's PermissionChecker (android.support.v4, not served on
// Maven Central): only the static check ESPrintUtil calls, handed to the framework's Context.
package android.support.v4.content;

import android.content.Context;

public class PermissionChecker {
    public static int checkSelfPermission(Context context, String permission) {
        // This skips the app-op check the support library makes, so PERMISSION_DENIED_APP_OP is
        // never returned.
        return context.checkSelfPermission(permission);
    }
}
