package app.permission

import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * Whether this app may pop up screens while it runs in the background ("backstage"): the ROM's
 * own app-op where the ROM has one, else the overlay permission.
 */
object BackstageChecker {
    const val ALLOWED = "allowed"
    const val DENIED = "denied"

    fun check(context: Context): String {
        val allowed = when {
            RomPermissionHelper.isOemDevice() -> RomPermissionHelper.checkAppOpAllowed(context)
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.M -> Settings.canDrawOverlays(context)
            else -> true
        }
        return if (allowed) ALLOWED else DENIED
    }
}
