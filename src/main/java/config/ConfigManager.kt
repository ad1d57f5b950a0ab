/*
 * A single eagerly built instance. request either asks the system or, when nothing is missing,
 * goes straight to onRequestResult, so callers get one answer path in both cases. onRequestResult
 * sorts each permission by its grant result and calls the activity's listener, granted first and
 * then denied.
 */
package config

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import permission.PermissionCallback

/**
 * Runtime permissions: checks, requests, and the dispatch of the answer to the requesting
 * activity when it is a PermissionCallback.Listener.
 */
class ConfigManager private constructor() {

    fun hasPermission(context: Context, permission: String): Boolean =
        ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True for an empty list, since all is true when there are no elements.
     */
    fun hasPermissionsAll(context: Context, vararg permissions: String): Boolean =
        permissions.all { hasPermission(context, it) }

    /**
     * Asks for the permissions not granted yet. When all are granted already, the answer is
     * dispatched at once as granted, as if the user had agreed.
     */
    fun request(activity: Activity, tag: String, requestCode: Int, vararg permissions: String) {
        if (hasPermissionsAll(activity, *permissions)) {
            onRequestResult(activity, requestCode, arrayOf(*permissions),
                IntArray(permissions.size) { PackageManager.PERMISSION_GRANTED })
            return
        }
        // The tag names the log entry only.
        Log.i(tag, "request $requestCode: ${permissions.joinToString()}")
        // The whole list is asked for again, including any permissions already granted.
        ActivityCompat.requestPermissions(activity, arrayOf(*permissions), requestCode)
    }

    /** Splits the answer into granted and denied and tells the activity of each non-empty list. */
    fun onRequestResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val granted = ArrayList<String>()
        val denied = ArrayList<String>()
        for (i in permissions.indices) {
            // A permission with no matching result counts as denied: permissions [A, B] with
            // results [GRANTED] give granted [A] and denied [B], and empty results deny
            // everything.
            if (i < grantResults.size && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i])
            } else {
                denied.add(permissions[i])
            }
        }
        // An activity that is not a Listener gets nothing, and the split is thrown away.
        val listener = activity as? PermissionCallback.Listener ?: return
        if (granted.isNotEmpty()) {
            listener.onPermissionsGranted(requestCode, granted)
        }
        if (denied.isNotEmpty()) {
            listener.onPermissionsDenied(requestCode, denied)
        }
    }

    companion object {
        private val instance = ConfigManager()

        @JvmStatic
        fun getInstance(): ConfigManager = instance
    }
}
