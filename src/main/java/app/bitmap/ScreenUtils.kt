/*
 * Reports screen metrics: status and navigation bar heights read from framework dimension
 * resources, the full display size through WindowManager, and dp/px conversion using the display
 * density. Resource names and the service name are rebuilt by decode from slices of the encoded
 * table.
 */
package app.bitmap

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Resources
import android.graphics.Point
import android.view.WindowManager

object ScreenUtils {

    fun getStatusBarHeight(): Int {
        val resources = Resources.getSystem()
        // getIdentifier returns 0 when no such resource exists, and getDimensionPixelSize then
        // throws Resources.NotFoundException; Resources.getSystem only sees framework resources,
        // not the app's.
        val resId = resources.getIdentifier(
            decode(0, 21, 2006),
            decode(21, 26, 1510),
            decode(26, 33, 7128),
        )
        return resources.getDimensionPixelSize(resId)
    }

    @TargetApi(13)
    fun getScreenHeight(context: Context): Int {
        val windowManager = context.getSystemService(decode(40, 46, 9840)) as WindowManager
        val point = Point()
        // getRealSize covers the whole display, including system decorations, so the value can
        // exceed the app window's height.
        windowManager.defaultDisplay.getRealSize(point)
        return point.y
    }

    @TargetApi(13)
    fun getScreenWidth(context: Context): Int {
        val windowManager = context.getSystemService(decode(116, 122, 2395)) as WindowManager
        val point = Point()
        windowManager.defaultDisplay.getRealSize(point)
        return point.x
    }

    fun getNavigationBarHeight(): Int {
        val resources = Resources.getSystem()
        val resId = resources.getIdentifier(
            decode(185, 202, 578),
            decode(202, 207, 3531),
            decode(207, 214, 332),
        )
        return resources.getDimensionPixelSize(resId)
    }

    fun pxToDp(context: Context, pxValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        // Adding 0.5 before truncating rounds half up for non-negative input: 100px at density
        // 2.625 gives 38.095 + 0.5 = 38.595, so 38.
        return (pxValue / scale + 0.5f).toInt()
    }

    fun dpToPx(context: Context, dpValue: Int): Int {
        val scale = context.resources.displayMetrics.density
        // Same rounding: 16dp at density 2.625 gives 42.0 + 0.5 = 42.5, so 42; negative results
        // truncate toward zero.
        return (dpValue * scale + 0.5f).toInt()
    }

    /** 将 [encoded] 中 [start, end) 区间的字符与 [key] 异或，还原为字符串。 */
    private fun decode(start: Int, end: Int, key: Int): String {
        // start must not exceed end, and end must stay within encoded, or this throws.
        val buf = CharArray(end - start)
        for (i in 0 until end - start) {
            buf[i] = (encoded[start + i].toInt() xor key).toChar()
        }
        return String(buf)
    }

    /**
     * Slices read: [0,33) for getStatusBarHeight, [40,46) and [116,122) for the service name,
     * [185,214) for getNavigationBarHeight; decode's hard-coded ranges depend on these positions.
     */
    private val encoded = shortArrayOf(1976, 1975, 1952, 1983, 1969, 1975, 1954, 1983, 1977, 1976, 1929, 1972, 1975, 1956, 1929, 1982, 1971, 1983, 1969, 1982, 1954, 1410, 1423, 1419, 1411, 1416, 7097, 7094, 7100, 7082, 7095, 7089, 7100, 848, 860, 861, 839, 854, 843, 839, 9735, 9753, 9758, 9748, 9759, 9735, 1354, 1361, 1352, 1352, 1284, 1351, 1349, 1354, 1354, 1355, 1360, 1284, 1350, 1345, 1284, 1351, 1349, 1367, 1360, 1284, 1360, 1355, 1284, 1354, 1355, 1354, 1289, 1354, 1361, 1352, 1352, 1284, 1360, 1373, 1364, 1345, 1284, 1349, 1354, 1344, 1366, 1355, 1357, 1344, 1290, 1362, 1357, 1345, 1363, 1290, 1395, 1357, 1354, 1344, 1355, 1363, 1385, 1349, 1354, 1349, 1347, 1345, 1366, 8114, 8126, 8127, 8101, 8116, 8105, 8101, 2348, 2354, 2357, 2367, 2356, 2348, 1032, 1043, 1034, 1034, 1094, 1029, 1031, 1032, 1032, 1033, 1042, 1094, 1028, 1027, 1094, 1029, 1031, 1045, 1042, 1094, 1042, 1033, 1094, 1032, 1033, 1032, 1099, 1032, 1043, 1034, 1034, 1094, 1042, 1055, 1046, 1027, 1094, 1031, 1032, 1026, 1044, 1033, 1039, 1026, 1096, 1040, 1039, 1027, 1041, 1096, 1073, 1039, 1032, 1026, 1033, 1041, 1067, 1031, 1032, 1031, 1025, 1027, 1044, 561, 566, 547, 566, 567, 561, 541, 544, 547, 560, 541, 554, 551, 555, 549, 554, 566, 3503, 3490, 3494, 3502, 3493, 301, 290, 296, 318, 291, 293, 296, 4786, 4798, 4799, 4773, 4788, 4777, 4773)
}
