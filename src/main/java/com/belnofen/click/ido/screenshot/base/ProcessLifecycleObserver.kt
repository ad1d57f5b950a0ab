/*
 * Decides whether to open FullVideoActivity when the app process comes back to the foreground
 * after a long enough stay in the background. onStop stores the stop time. Each onStart except the
 * first calls launchFullVideoIfNeeded, which checks storage permission, reads a remote interval in
 * seconds and compares it with the seconds spent in the background. If that time is long enough,
 * it checks the last segment of the externally supplied top activity name against the white list.
 * setTopActivityName must be called by other code for any launch to happen; the remaining
 * callbacks only log.
 */
package com.belnofen.click.ido.screenshot.base

import android.content.Intent
import android.util.Log

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

import app.adswitch.AdManager

import com.belnofen.click.ido.screenshot.MyApplication
import com.belnofen.click.ido.screenshot.activity.FullVideoActivity

import permission.PermissionHelper

class ProcessLifecycleObserver(private val app: MyApplication) : DefaultLifecycleObserver {

    /**
     * Epoch milliseconds of the last onStop; stays 0 until the first stop.
     */
    private var lastStopTime: Long = 0
    /**
     * Null or empty suppresses every launch, because the check only runs inside the non-empty
     * branch.
     */
    private var topActivityName: String? = null
    /**
     * Makes the first onStart after creation skip the launch check, so a cold start never opens
     * the video screen.
     */
    private var firstStart = true
    /**
     * Matched exactly against the last segment of topActivityName; setWhiteList replaces the whole
     * array rather than merging.
     */
    private var whiteList: Array<String> = arrayOf(decode(11, 25, 9076))
    /**
     * Threshold in seconds, overwritten from remote config on every check; zero or negative
     * disables launching.
     */
    private var interval: Int = 1

    override fun onCreate(owner: LifecycleOwner) {
        Log.e(decode(41, 52, 541), decode(52, 60, 1690))

    }

    override fun onResume(owner: LifecycleOwner) {
        Log.e(decode(65, 76, 5506), decode(76, 84, 4791))

    }

    override fun onPause(owner: LifecycleOwner) {
        Log.e(decode(89, 100, 4854), decode(100, 107, 4195))
    }

    fun setWhiteList(whiteList: Array<String>) {
        this.whiteList = whiteList
    }

    fun setTopActivityName(name: String?) {
        topActivityName = name
    }

    override fun onStart(owner: LifecycleOwner) {
        if (firstStart) {
            firstStart = false
        } else {
            launchFullVideoIfNeeded()
        }
        Log.e(decode(119, 130, -17368), decode(130, 137, -29636))
    }

    private fun launchFullVideoIfNeeded() {
        try {
            // When permission is missing the method returns before refreshing interval, so the
            // stored value stays unchanged.
            if (!PermissionHelper.hasStoragePermissions(app)) {
                return
            }
            // Any exception here or below is caught at the end and only printed, so a failing
            // config lookup just skips the launch.
            interval = AdManager.getInstance().getConfig().getRemoteConfigInt(app, decode(25, 35, 7909))
            val currentTime = System.currentTimeMillis()
            // 后台停留的秒数
            val timeDiff = (currentTime - lastStopTime) / 1000
            // Integer division truncates: a stop at 10_000 ms and a start at 13_900 ms give 3 s,
            // and with interval 3 the check 3 <= 3 returns, so the stay must be strictly longer
            // than the interval.
            if (timeDiff <= interval || interval <= 0) {
                return
            }
            topActivityName?.let { name ->
                if (name.isNotEmpty()) {
                    // Both non-empty branches yield the last segment; a name without the separator
                    // yields the whole name.
                    val parts = name.split(decode(35, 36, 7960))
                    val topActivity = when {
                        parts.isEmpty() -> null
                        parts.size > 1 -> parts[parts.size - 1]
                        else -> parts[0]
                    }
                    topActivity?.let {
                        if (!whiteList.contains(it)) {
                            val intent = Intent(app, FullVideoActivity::class.java)
                            // NEW_TASK is required because the activity is started from the
                            // Application context rather than an Activity; without it Android
                            // throws at startActivity.
                            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            app.startActivity(intent)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        Log.e(decode(142, 153, -29363), decode(153, 159, -22857))
        // Recorded after the log call; the next onStart measures the background time from this
        // value.
        lastStopTime = System.currentTimeMillis()
    }

    private companion object {
        private val encodedStrings = shortArrayOf(8145, 8128, 8128, 8156, 8153, 8147, 8145, 8132, 8153, 8159, 8158, 8999, 8964, 8984, 8981, 8967, 8988, 9013, 8983, 8960, 8989, 8962, 8989, 8960, 8973, 7811, 7824, 7817, 7817, 7866, 7827, 7820, 7809, 7808, 7818, 7990, 2576, 2568, 2577, 2586, 2573, 604, 621, 621, 594, 639, 622, 632, 623, 619, 632, 623, 1781, 1780, 1736, 1791, 1769, 1775, 1783, 1791, 26, 2, 27, 16, 7, 5571, 5618, 5618, 5581, 5600, 5617, 5607, 5616, 5620, 5607, 5616, 4824, 4825, 4852, 4805, 4818, 4822, 4803, 4818, 3688, 3696, 3689, 3682, 3701, 4791, 4742, 4742, 4793, 4756, 4741, 4755, 4740, 4736, 4755, 4740, 4108, 4109, 4147, 4098, 4118, 4112, 4102, 9905, 9982, 9960, 9977, 9888, 9906, 9907, -26709, -26701, -26710, -26719, -26698, -17303, -17320, -17320, -17305, -17334, -17317, -17331, -17318, -17314, -17331, -17318, -29613, -29614, -29585, -29624, -29603, -29618, -29624, -26488, -26480, -26487, -26494, -26475, -29428, -29379, -29379, -29438, -29393, -29378, -29400, -29377, -29381, -29400, -29377, -22824, -22823, -22812, -22845, -22824, -22841)
        /**
         * 将 [encodedStrings] 中 [start, end) 区间的每个值与 key 异或后还原为字符串
         */
        private fun decode(start: Int, end: Int, key: Int): String {
            // The result has end - start characters; an end below start or indices past the table
            // throw.
            return String(CharArray(end - start) {
                (encodedStrings[start + it].toInt() xor key).toChar()
            })
        }
    }
}
