/*
 * The storage check chooses its permission by API level. The ad checks read AdManager's switch
 * cache under the splash key, and isAllowed and isGranted are other names for
 * hasStoragePermissions.
 */
package permission

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.adswitch.AdInfo
import app.adswitch.AdManager

/**
 * Checks before an ad is shown: the storage (photos) permission the full-screen video waits for,
 * and the stored switch data of the splash.
 */
object PermissionHelper {

    /** The action key of the splash in the stored switch data. */
    private const val SPLASH_ACTION = "splash"

    fun hasStoragePermissions(context: Context): Boolean {
        // From API 33 (TIRAMISU), images are read with READ_MEDIA_IMAGES, which replaces
        // READ_EXTERNAL_STORAGE for media there.
        val permission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }
        // Only the single permission for the running version is checked.
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun isAllowed(context: Context): Boolean = hasStoragePermissions(context)

    fun isGranted(context: Context): Boolean = hasStoragePermissions(context)

    /** The splash's network order from the stored switch data; null when none is stored. */
    fun getAdInfos(context: Context): Array<AdInfo>? =
        AdManager.getInstance().getSwitchCache().getSortTypes(context, SPLASH_ACTION)

    /**
     * Any stored array counts, including an empty one.
     */
    fun hasAdConfig(context: Context): Boolean = getAdInfos(context) != null

    /**
     * True when the stored switch data keeps the splash ad closed, so the splash screen only
     * counts down. Without switch data the splash loader runs its own countdown instead.
     */
    fun hasRequiredPermissions(context: Context): Boolean =
        hasAdConfig(context) && !AdManager.getInstance().getSwitchCache().isAdOpen(context, SPLASH_ACTION)
}
