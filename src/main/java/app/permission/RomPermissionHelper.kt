package app.permission

import android.app.AppOpsManager
import android.content.Context
import android.os.Build
import android.os.Process

/**
 * The ROM-specific permission to start screens from the background, which such a ROM asks for on
 * top of the platform's own permissions.
 */
object RomPermissionHelper {

    /** The ROM's app-op for starting activities while the app runs in the background. */
    private const val OP_BACKGROUND_START_ACTIVITY = 10021

    fun isOemDevice(): Boolean = Build.MANUFACTURER.equals("Xiaomi", ignoreCase = true)

    /** Whether that app-op allows this app; true when the ROM has no such op to read. */
    fun checkAppOpAllowed(context: Context): Boolean = try {
        val appOps = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
        val checkOp = AppOpsManager::class.java.getMethod(
            "checkOpNoThrow", Int::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java
        )
        checkOp.invoke(appOps, OP_BACKGROUND_START_ACTIVITY, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
    } catch (e: Exception) {
        true
    }
}
