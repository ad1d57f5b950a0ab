package app.permission

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.pm.PackageInfoCompat

/**
 * Facts about an installed app read from the package manager: version, channel, target SDK,
 * label and icon.
 */
object AppInfoUtils {

    /** Manifest meta-data entry that names the distribution channel. */
    private const val CHANNEL_KEY = "CHANNEL"

    fun getVersionCode(context: Context): Int =
        PackageInfoCompat.getLongVersionCode(context.packageManager.getPackageInfo(context.packageName, 0)).toInt()

    fun getVersionName(context: Context): String =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""

    /** The channel from the manifest meta-data; empty when the build names none. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.get(CHANNEL_KEY)?.toString() ?: ""
    }

    fun getTargetSdkVersion(context: Context): Int = context.applicationInfo.targetSdkVersion

    fun getAppName(context: Context): String =
        context.packageManager.getApplicationLabel(context.applicationInfo).toString()

    /** The icon drawn into a bitmap, which also serves adaptive icons (Android O and later). */
    fun getAppIconBitmap(context: Context, packageName: String): Bitmap? =
        loadIcon(context, packageName)?.let { toBitmap(it) }

    /** Before Android O launcher icons are bitmaps; any other drawable is drawn into one. */
    fun getAppIconBitmapLegacy(context: Context, packageName: String): Bitmap? =
        loadIcon(context, packageName)?.let { (it as? BitmapDrawable)?.bitmap ?: toBitmap(it) }

    private fun loadIcon(context: Context, packageName: String): Drawable? = try {
        context.packageManager.getApplicationIcon(context.packageManager.getApplicationInfo(packageName, 0))
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        null
    }

    private fun toBitmap(drawable: Drawable): Bitmap {
        val bitmap = Bitmap.createBitmap(
            drawable.intrinsicWidth.coerceAtLeast(1), drawable.intrinsicHeight.coerceAtLeast(1), Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(bitmap)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)
        return bitmap
    }
}
