/*
 * Groups three Android helpers: an overlay-permission check, collapsing the status bar and
 * launching a share chooser for a file. Every string argument they pass to reflection,
 * getSystemService, Intents and Toast is stored XOR-encoded in encodedStrings and decoded on each
 * call, using its own index range and key. Sharing branches on the API level. From API 24 it hands
 * off to ShareScanListener, which opens the chooser after a media scan. Below that it attaches a
 * file Uri and opens the chooser directly. All failures are caught and printed; only shareFile
 * also shows a toast.
 */
package app.bitmap

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import java.io.File
import kotlin.jvm.internal.Ref

object ShareHelper {

    /**
     * Each string is a [start, end) slice with its own key. The slices used here do not overlap,
     * and an index past the end of the array makes decodeString throw.
     */
    private val encodedStrings = shortArrayOf(
        4338, 4350, 4351, 4325, 4340, 4329, 4325, 5503, 5501, 5490, 5464, 5486, 5501, 5483,
        5459, 5482, 5497, 5486, 5488, 5501, 5477, 5487, 2852, 2879, 2854, 2854, 2922, 2857, 2859, 2852, 2852, 2853,
        2878, 2922, 2856, 2863, 2922, 2857, 2859, 2873, 2878, 2922, 2878, 2853, 2922, 2852, 2853, 2852, 2919, 2852,
        2879, 2854, 2854, 2922, 2878, 2867, 2874, 2863, 2922, 2849, 2853, 2878, 2854, 2851, 2852, 2916, 2824, 2853,
        2853, 2854, 2863, 2859, 2852, 3806, 3794, 3795, 3785, 3800, 3781, 3785, 815, 808, 829, 808, 809, 815, 830,
        829, 814, 8616, 8615, 8621, 8635, 8614, 8608, 8621, 8679, 8616, 8633, 8633, 8679, 8602, 8637, 8616, 8637,
        8636, 8634, 8587, 8616, 8635, 8580, 8616, 8615, 8616, 8622, 8620, 8635, 3870, 3858, 3857, 3857, 3868, 3853,
        3854, 3864, 3885, 3868, 3859, 3864, 3857, 3854, 3533, 3521, 3520, 3546, 3531, 3542, 3546, 9436, 9432, 9426,
        9445, 9428, 9409, 9437, 618, 613, 623, 633, 612, 610, 623, 549, 610, 613, 639, 622, 613, 639, 549, 618, 616,
        639, 610, 612, 613, 549, 600, 590, 581, 591, 6365, 6361, 6357, 6355, 6353, 6299, 6302, 1229, 1218, 1224,
        1246, 1219, 1221, 1224, 1154, 1221, 1218, 1240, 1225, 1218, 1240, 1154, 1225, 1236, 1240, 1246, 1229, 1154,
        1279, 1272, 1278, 1257, 1261, 1249, 22619, 17654, 22637, 22098, 19199, 23909, -30351
    )

    // Strings are stored XOR-encoded; decodes the range [start, end) with the given key.
    private fun decodeString(start: Int, end: Int, key: Int): String = buildString(end - start) {
        // Produces exactly end - start characters. For example, decodeString(7, 22, 5404) XORs
        // elements 7 through 21 with 5404 and yields 15 characters.
        for (i in 0 until end - start) {
            append((encodedStrings[start + i].toInt() xor key).toChar())
        }
    }

    fun hasOverlayPermission(context: Context): Boolean {
        // Stays false below API 23 (M) and whenever the reflective lookup or call fails, so
        // callers cannot tell "denied" from "unknown".
        var r = false
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                val method = Settings::class.java.getDeclaredMethod(decodeString(7, 22, 5404), Context::class.java)
                // The method is static, so it is invoked with a null receiver. The cast throws if
                // it returns anything other than a Boolean, and the catch below handles that.
                r = method.invoke(null, context) as Boolean
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return r
    }

    fun collapseStatusBar(context: Context) {
        try {
            // The !! throws if no such service is returned, and the catch below ends the call
            // without any effect.
            val statusBarService = context.getSystemService(decodeString(80, 89, 860))!!
            val statusBarManager = Class.forName(decodeString(89, 117, 8649))
            // getMethod finds only public methods, here one that takes no arguments, and it is
            // then invoked on the service object.
            val collapse = statusBarManager.getMethod(decodeString(117, 131, 3965))
            collapse.isAccessible = true
            collapse.invoke(statusBarService)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun shareFile(activity: Activity, filePath: String, requestCode: Int) {
        try {
            val shareIntent = Intent(decodeString(145, 171, 523))
            // Set because the chooser may be started from a context that needs a new task.
            shareIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            shareIntent.type = decodeString(171, 178, 6324)
            if (Build.VERSION.SDK_INT >= 24) {
                // The listener needs the connection in its callbacks, but the connection needs the
                // listener to be built. The holder breaks this cycle and is filled in before
                // connect.
                val holder = Ref.ObjectRef<MediaScannerConnection>()
                val connection = MediaScannerConnection(
                    activity,
                    ShareScanListener(holder, filePath, shareIntent, activity, requestCode)
                )
                holder.element = connection
                // connect returns at once, so shareFile returns before the chooser opens. Scan
                // failures after this point are not reported by the toast below.
                connection.connect()
                // Modifies the same Intent object the listener will later send, granting the
                // receiver read access to the content Uri.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
            } else {
                val uri = Uri.fromFile(File(filePath))
                shareIntent.putExtra(decodeString(178, 205, 1196), uri)
                activity.startActivityForResult(Intent.createChooser(shareIntent, decodeString(205, 208, 2653)), requestCode)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // Shown only for exceptions raised synchronously inside shareFile.
            Toast.makeText(activity, decodeString(208, 212, 1108), Toast.LENGTH_SHORT).show()
        }
    }

}
