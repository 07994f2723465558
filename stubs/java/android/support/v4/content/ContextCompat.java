// Stand-in for the Android support library's ContextCompat (android.support.v4, not served on
// Maven Central): only the member ESPrintUtil calls, handed to the framework's Context.
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {
    public static int checkSelfPermission(Context context, String permission) {
        return context.checkSelfPermission(permission);
    }
}
