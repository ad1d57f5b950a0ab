/*
 * Loads a full-screen video ad when the activity is created and closes the activity when the ad
 * closes or fails, or when it is ready while the activity is not resumed. loadFullVideo builds the
 * ad code from the app channel, creates a TT_FullVideo and passes it a listener whose callbacks
 * send UMPostUtils events and call finish. The resumed flag is shared between the lifecycle
 * callbacks and that listener: a cached ad is shown only while it is true. onCreate and onDestroy
 * set and clear the app-wide foreground flag around this.
 */
package com.belnofen.click.ido.screenshot.activity

import android.os.Bundle
import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import api.fullvideo.FullVideo_API_TT
import app.permission.AppInfoUtils
import com.zenvivel.toutiaolibrary.TT_FullVideo
import com.zenvivel.umlibrary.UMPostUtils
import com.belnofen.click.ido.screenshot.MyApplication

class FullVideoActivity : AppCompatActivity() {
    /**
     * Null until loadFullVideo runs, and set back to null when a ready ad is discarded.
     */
    private var fullVideo: TT_FullVideo? = null
    /**
     * True between onResume and onPause; onFullScreenVideoCachedReady reads it to choose between
     * showing the ad and discarding it.
     */
    private var resumed = false
    private fun loadFullVideo() {
        fullVideo = TT_FullVideo()
        // The channel is compared with companion slice 0..6; a match picks slice 6..15, otherwise
        // 15..24, so either code is 9 characters long.
        val adCode = if (AppInfoUtils.getChannel(applicationContext) == decode(0, 6, 8321)) decode(6, 15, 4557) else decode(15, 24, 2899)
        fullVideo?.LoadTTFullVideo(this@FullVideoActivity, adCode,
                1,
                object : FullVideo_API_TT.TTFullVideoListener {
                    // Table for the listener's own decode; each callback reads its own start/end
                    // range with its own key.
                    private val encoded = shortArrayOf(-32418, -32426, -32448, -32448, -32430, -32428, -32426, -17985, -18002,
                            -18002, -17998, -17993, -17987, -17985, -18006, -17993, -17999, -18000, -18019, -17999, -18000,
                            -18006, -17989, -18010, -18006, -31126, -31111, -31136, -31136, -31105, -31121, -31106, -31127,
                            -31127, -31134, -31149, -31121, -31132, -31123, -31108, -31131, -31134, -31125, -31149, -31108,
                            -31111, -31136, -31136, -31126, -31123, -31131, -31136, -31127, -31128, -21985, -21985, -20346,
                            -20299, -20308, -20308, -20330, -20311, -20316, -20315, -20305, -20347, -20302, -20302, -20305,
                            -20302, 5898, 5915, 5915, 5895, 5890, 5896, 5898, 5919, 5890, 5892, 5893, 5928, 5892, 5893,
                            5919, 5902, 5907, 5919, 2661, 2678, 2671, 2671, 2672, 2656, 2673, 2662, 2662, 2669, 2652, 2656,
                            2667, 2658, 2675, 2666, 2669, 2660, 2652, 2672, 2667, 2668, 2676, 31859, 31842, 31842, 31870,
                            31867, 31857, 31859, 31846, 31867, 31869, 31868, 31825, 31869, 31868, 31846, 31863, 31850,
                            31846, 31393, 31410, 31403, 31403, 31412, 31396, 31413, 31394, 31394, 31401, 31384, 31396,
                            31407, 31398, 31415, 31406, 31401, 31392, 31384, 31396, 31403, 31406, 31396, 31404, 24590,
                            24607, 24607, 24579, 24582, 24588, 24590, 24603, 24582, 24576, 24577, 24620, 24576, 24577,
                            24603, 24586, 24599, 24603, 22315, 22328, 22305, 22305, 22334, 22318, 22335, 22312, 22312,
                            22307, 22290, 22318, 22309, 22316, 22333, 22308, 22307, 22314, 22290, 22334, 22310, 22308,
                            22333)

                    override fun onError(code: Int, msg: String) {
                        // Sends the event first, then logs the message and code joined by the
                        // two-character separator from slice 54..56, then closes the activity.
                        UMPostUtils.onEvent(applicationContext, decode(25, 54, -31220))
                        val error = msg + decode(54, 56, -21966) + code
                        Log.e(decode(56, 70, -20288), error)
                        finish()
                    }

                    override fun onFullScreenVideoCachedReady() {
                        // An ad that becomes ready after onPause is dropped rather than shown over
                        // another screen.
                        if (resumed) {
                            fullVideo?.show(this@FullVideoActivity)
                        } else {
                            fullVideo = null
                            finish()
                        }
                    }

                    // Show, bar click and skip each send one analytics event; completion does
                    // nothing and closing finishes.
                    override fun onObShow() {
                        UMPostUtils.onEvent(applicationContext, decode(88, 111, 2563))
                    }

                    override fun onObVideoBarClick() {
                        UMPostUtils.onEvent(applicationContext, decode(129, 153, 31431))
                    }

                    override fun onObClose() {
                        finish()
                    }

                    override fun onSkippedVideo() {
                        UMPostUtils.onEvent(applicationContext, decode(171, 194, 22349))
                    }

                    override fun onVideoComplete() {}

                    // Decodes the XOR-encoded slice [start, end) of the listener's string table
                    private fun decode(start: Int, end: Int, key: Int): String {
                        // The result has end - start characters: equal bounds give an empty
                        // string, and end below start fails with a negative array size.
                        val chars = CharArray(end - start)
                        for (i in 0 until end - start) {
                            // Each short is XORed with the key and only the low 16 bits are kept
                            // as a char; for example 5 xor 3 gives 6, which becomes char U+0006.
                            chars[i] = (encoded[start + i].toInt() xor key).toChar()
                        }
                        return String(chars)
                    }
                })
    }

    /**
     * Every finish call, including those from the listener, passes through here, so the activity
     * always closes without an exit animation.
     */
    override fun finish() {
        super.finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts before the foreground flag is set; the ad callbacks arrive later.
        loadFullVideo()
        MyApplication.setAppForeground(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the flag that onCreate set, so the two calls stay paired.
        MyApplication.setAppForeground(false)
    }

    override fun onPause() {
        super.onPause()
        // Cleared before analytics is paused, so a ready callback arriving after this point
        // discards the ad.
        resumed = false
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        // Set before the analytics call; from here on, a ready ad is shown.
        resumed = true
        UMPostUtils.onActivityResume(this)
    }

    companion object {
        /**
         * Table read only by the companion decode when choosing the ad code.
         */
        private val ENCODED = shortArrayOf(8425, 8436, 8416, 8438, 8420, 8424, 4596, 4601, 4597, 4597, 4605, 4600, 4600, 4605,
                4605, 2922, 2919, 2917, 2922, 2919, 2917, 2917, 2919, 2916)

        // Decodes the XOR-encoded slice [start, end) of the string table
        private fun decode(start: Int, end: Int, key: Int): String {
            // Same decoding as the listener's decode, but reading ENCODED.
            val chars = CharArray(end - start)
            for (i in 0 until end - start) {
                chars[i] = (ENCODED[start + i].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }
}
