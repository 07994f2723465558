/*
 * Chooses the working directory path the SDK uses, based on whether the app holds write permission
 * for external storage.
 */
package com.obvovan.sdk.esprint

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.PermissionChecker

class ESPrintUtil {
    companion object {
        @JvmStatic
        fun getWorkPath(context: Context): String {
            var workPath = ""
            // When permission is granted the result is an empty string; otherwise it is an "sdk"
            // folder under the app's cache directory, formed as cacheDir plus "/sdk".
            if (ESPrintUtil.checkStoragePermission(context)) {
                workPath = ""
            } else {
                workPath = context.cacheDir.path + "/sdk"
            }
            return workPath
        }

        /**
         * From API 23 on, storage permission is granted at runtime, so ContextCompat is used
         * there.
         */
        private fun checkStoragePermission(context: Context): Boolean {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
            else
                PermissionChecker.checkSelfPermission(context, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }
}
