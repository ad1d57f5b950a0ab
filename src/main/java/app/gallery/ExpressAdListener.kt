/*
 * Handles callbacks from an express ad placed in an ImageAdapter ad row. On error it sends an
 * analytics event carrying the code and message, logs both, calls
 * TTAdvUtil.loadExpressListImgAdapterTT and hides the row's ad view. On show it sends an event and
 * calls the same loader; on click it only sends an event. Every event name, map key and log text
 * is built at runtime by decodeString from one shared table, and the listener keeps no mutable
 * state.
 */
package app.gallery

import android.util.Log
import android.view.View
import api.express.PreloadExpress_API_TT
import com.zenvivel.umlibrary.UMPostUtils
import com.belnofen.click.ido.screenshot.util.TTAdvUtil

/**
 * The adapter is kept only to reach its context through ImageAdapter.hostContext, and the holder
 * only so that onError can hide its ad view.
 */
class ExpressAdListener internal constructor(
    private val imageAdapter: ImageAdapter,
    private val adHolder: ImageAdapter.AdViewHolder
) : PreloadExpress_API_TT.TTExpressInteractionListener {

    override fun onError(code: Int, msg: String?) {

        val map = HashMap<String, String>()
        // The value joins code and message with a colon: code 40001 with msg "no fill" gives
        // "40001:no fill", and a null msg becomes the text "null".
        map[decodeString(0, 5, -17130)] = "$code:$msg"
        UMPostUtils.onEventMap(ImageAdapter.hostContext(imageAdapter).applicationContext,
            decodeString(31, 55, -22050), map)
        Log.e(decodeString(58, 69, -22395),
            code.toString() + decodeString(55, 58, -21763) + msg)
        TTAdvUtil.loadExpressListImgAdapterTT(ImageAdapter.hostContext(imageAdapter).applicationContext)

        // GONE rather than INVISIBLE, so the failed ad row takes up no layout space.
        adHolder.adView.visibility = View.GONE
    }

    override fun onObShow(code: Int) {
        // This event passes the host context itself, while the other two event calls pass its
        // application context.
        UMPostUtils.onEvent(ImageAdapter.hostContext(imageAdapter),
            decodeString(114, 132, 13482))
        TTAdvUtil.loadExpressListImgAdapterTT(ImageAdapter.hostContext(imageAdapter).applicationContext)
    }

    override fun onObClicked(code: Int) {
        UMPostUtils.onEvent(ImageAdapter.hostContext(imageAdapter).applicationContext,
            decodeString(95, 114, -19754))
    }

    companion object {
        private val encodedStrings = shortArrayOf(-17037, -17052, -17052, -17031, -17052, -22004, -22016, -22015, -21989, -22006, -21993, -21989, -21951, -22002, -21985, -21985, -22013, -22010, -22004, -22002, -21989, -22010, -22016, -22015, -21972, -22016, -22015, -21989, -22006, -21993, -21989, -22092, -22100, -22102, -22102, -22143, -22104, -22089, -22086, -22085, -22095, -22143, -22081, -22086, -22143, -22098, -22101, -22094, -22094, -22088, -22081, -22089, -22094, -22085, -22086, -21808, -21808, -21808, -22327, -22324, -22314, -22319, -22332, -22303, -22300, -22283, -22287, -22304, -22281, -19055, -19043, -19044, -19066, -19049, -19062, -19066, -18980, -19053, -19070, -19070, -19042, -19045, -19055, -19053, -19066, -19045, -19043, -19044, -19023, -19043, -19044, -19066, -19049, -19062, -19066, -19780, -19804, -19806, -19806, -19831, -19808, -19777, -19790, -19789, -19783, -19831, -19785, -19790, -19831, -19787, -19782, -19777, -19787, -19779, 13504, 13528, 13534, 13534, 13557, 13532, 13507, 13518, 13519, 13509, 13557, 13515, 13518, 13557, 13529, 13506, 13509, 13533, 5722, 5718, 5719, 5709, 5724, 5697, 5709, 5655, 5720, 5705, 5705, 5717, 5712, 5722, 5720, 5709, 5712, 5718, 5719, 5754, 5718, 5719, 5709, 5724, 5697, 5709)

        /**
         * Builds a string of end - start chars, start inclusive and end exclusive, by XORing each
         * table entry with key and keeping the low 16 bits as a char; (0, 5, key) yields five
         * chars. An end beyond the table size throws an index error, and an end below start makes
         * CharArray throw.
         */
        private fun decodeString(start: Int, end: Int, key: Int): String {
            val builder = CharArray(end - start)
            for (i in 0 until end - start) {
                builder[i] = (encodedStrings[start + i].toInt() xor key).toChar()
            }
            return String(builder)
        }
    }

    /**
     * A successful render needs no action from this listener.
     */
    override fun onRenderSuccess() {

    }
}
