/*
 * Wraps a single shared TT_PreloadExpress instance for a list feed ad. The load, show,
 * dislike-binding and destroy calls all act on that one instance. There are two load entry points.
 * One swallows exceptions and reports results through the private TTLoadListener as analytics
 * events and a log line. The other passes the caller's listener and lets exceptions propagate.
 * Both request a width of screen width minus 100 through dpToPx. Each also posts a start event
 * before issuing the request.
 */
package com.belnofen.click.ido.screenshot.util

import android.content.Context
import android.util.Log
import android.view.ViewGroup

import androidx.fragment.app.FragmentActivity

import api.express.PreloadExpress_API_TT

import com.zenvivel.toutiaolibrary.TT_PreloadExpress
import com.zenvivel.umlibrary.UMPostUtils

import app.bitmap.ScreenUtils

object TTAdvUtil {
    /**
     * One instance per process, shared by every caller; destroying it affects all users until the
     * next load.
     */
    private val listImgExpressTT: TT_PreloadExpress = TT_PreloadExpress()

    /**
     * 加载列表信息流
     */
    fun loadExpressListImgAdapterTT(context: Context) {
        // Exceptions are silently dropped here, unlike loadExpressListImgAdapterTTTwo, which lets
        // them reach its caller.
        try {
            val screenUtils = ScreenUtils
            val screenWidth: Int = screenUtils.getScreenWidth(context)
            // Posted before the load call, so the event is counted even if LoadTTExpress throws
            // afterwards.
            UMPostUtils.onEvent(
                context.applicationContext, decode(50, 66, -31607)
            )
            listImgExpressTT.LoadTTExpress(
                context.applicationContext,
                decode(66, 75, -18571),
                screenUtils.dpToPx(context, screenWidth - 100),
                0, 1, false, TTLoadListener(context)
            )
        } catch (e: Exception) {
        }
    }

    fun loadExpressListImgAdapterTTTwo(
        context: Context,
        listener: PreloadExpress_API_TT.TTExpressLoadListener
    ) {
        val screenUtils = ScreenUtils
        val screenWidth: Int = screenUtils.getScreenWidth(context)
        UMPostUtils.onEvent(
            context.applicationContext, decode(116, 132, -24419)
        )
        listImgExpressTT.LoadTTExpress(
            context.applicationContext,
            decode(132, 141, -17441),
            screenUtils.dpToPx(context, screenWidth - 100),
            0, 1, false, listener
        )
    }


    /**
     * 展示广告
     */
    fun showExpressListImgAdapterTT(
        group: ViewGroup,
        listener: PreloadExpress_API_TT.TTExpressInteractionListener
    ) {
        // Acts on whatever the shared instance has loaded, so a load must have been requested
        // before this call.
        listImgExpressTT.showExpress(group, listener)
    }

    fun bindListImgDislike(activity: FragmentActivity, group: ViewGroup) {
        listImgExpressTT.bindDislike(activity, group)
    }

    /**
     * 销毁会用到的东西
     */
    fun expressListImgDestroy() {
        // Releases the shared instance's resources; later show calls need a new load first.
        listImgExpressTT.expressDestroy()
    }

    /**
     * Keeps the original context, not the application context, for posting events; decode calls
     * inside resolve to this class's own companion table.
     */
    private class TTLoadListener(private val context: Context) : PreloadExpress_API_TT.TTExpressLoadListener {
        override fun onError(i: Int, s: String) {
            val map = HashMap<String, String>()
            // The value joins code and message with a colon, e.g. i = 40001 and s = "timeout" give
            // "40001:timeout".
            map[decode(7, 12, -23871)] = "$i:$s"
            UMPostUtils.onEventMap(
                context, decode(12, 36, -16622), map
            )
            // The log message is the error code, a decoded separator and the message concatenated.
            Log.e(decode(39, 50, -16843), i.toString() + decode(36, 39, -24464) + s)
        }

        override fun onLoad(i: Int) {
            // The loaded count i is ignored; only a fixed event is posted.
            UMPostUtils.onEvent(context, decode(50, 75, 8434))
        }

        private companion object {
            private val encodedStrings = shortArrayOf(-21146, -21138, -21128, -21128, -21142, -21140, -21138, -23900, -23885, -23885, -23890, -23885, -16520, -16544, -16538, -16538, -16563, -16540, -16517, -16522, -16521, -16515, -16563, -16525, -16522, -16563, -16542, -16537, -16514, -16514, -16524, -16525, -16517, -16514, -16521, -16522, -24483, -24483, -24483, -16775, -16772, -16794, -16799, -16780, -16815, -16812, -16827, -16831, -16816, -16825, 8344, 8320, 8326, 8326, 8365, 8324, 8347, 8342, 8343, 8349, 8365, 8339, 8342, 8365, 8322, 8327, 8350, 8350, 8321, 8327, 8337, 8337, 8343, 8343, 8342)
            /**
             * 将 [encodedStrings] 中 [start, end) 区间的每个值与 key 异或后还原为字符串
             */
            private fun decode(start: Int, end: Int, key: Int): String {
                return String(CharArray(end - start) {
                    (encodedStrings[start + it].toInt() xor key).toChar()
                })
            }
        }
    }

    /**
     * Backs the decode calls made directly in TTAdvUtil; TTLoadListener reads its own separate
     * table.
     */
    private val encodedStrings = shortArrayOf(-17276, -17274, -17263, -17268, -17261, -17268, -17263, -17252, -23772, -23768, -23767, -23757, -23770, -23762, -23767, -23774, -23755, -30300, -30296, -30295, -30285, -30302, -30273, -30285, -25142, -25146, -25145, -25123, -25140, -25135, -25123, -25209, -25144, -25127, -25127, -25147, -25152, -25142, -25144, -25123, -25152, -25146, -25145, -25110, -25146, -25145, -25123, -25140, -25135, -25123, -31512, -31515, -31509, -31492, -31516, -31530, -31512, -31507, -31530, -31493, -31508, -31496, -31492, -31508, -31494, -31491, -18612, -18623, -18624, -18620, -18621, -18622, -18623, -18619, -18624, -20800, -20788, -20787, -20777, -20794, -20773, -20777, -20629, -20626, -20620, -20621, -20638, -20631, -20638, -20619, -21317, -21321, -21322, -21332, -21315, -21344, -21332, -21258, -21319, -21336, -21336, -21324, -21327, -21317, -21319, -21332, -21327, -21321, -21322, -21349, -21321, -21322, -21332, -21315, -21344, -21332, -24324, -24335, -24321, -24344, -24336, -24382, -24324, -24327, -24382, -24337, -24328, -24340, -24344, -24328, -24338, -24343, -17434, -17429, -17430, -17426, -17431, -17432, -17429, -17425, -17430, -30332, -30335, -30317, -30297, -30326, -30335, -30308, -31054, -31049, -31059, -31062, -31045, -31056, -31045, -31060)

    /**
     * 将 [encodedStrings] 中 [start, end) 区间的每个值与 key 异或后还原为字符串
     */
    private fun decode(start: Int, end: Int, key: Int): String {
        return String(CharArray(end - start) {
            (encodedStrings[start + it].toInt() xor key).toChar()
        })
    }
}
