/*
 * Handles callbacks from an express ad placed in an ImageAdapter ad row. Errors are sent as an
 * analytics event with code and message, logged, and the row's ad view is hidden; shows and clicks
 * are each sent as one event. Unlike ExpressAdListener, it never calls TTAdvUtil to load another
 * ad. Event names, the map key and the log text come from decodeString over this class's own table
 * and keys.
 */
package app.gallery

import android.util.Log
import android.view.View
import api.express.PreloadExpress_API_TT
import com.zenvivel.umlibrary.UMPostUtils

/**
 * The adapter supplies the context for analytics calls, and the holder gives access to the ad view
 * that onError hides.
 */
class SimpleExpressAdListener internal constructor(
    private val imageAdapter: ImageAdapter,
    private val adHolder: ImageAdapter.AdViewHolder
) : PreloadExpress_API_TT.TTExpressInteractionListener {

    override fun onError(code: Int, msg: String?) {
        val map = HashMap<String, String>()
        // The value is the code and message joined by a colon, e.g. "40001:no fill"; a null msg
        // appears as "null".
        map[decodeString(0, 5, -23665)] = "$code:$msg"
        UMPostUtils.onEventMap(ImageAdapter.hostContext(imageAdapter).applicationContext,
            decodeString(31, 55, -32328), map)
        Log.e(decodeString(58, 69, -20344),
            code.toString() + decodeString(55, 58, -18158) + msg)

        // Collapses the row with GONE so the failed ad leaves no empty gap.
        adHolder.adView.visibility = View.GONE
    }

    override fun onObShow(code: Int) {
        // Passes the host context directly, whereas onError and onObClicked pass its application
        // context.
        UMPostUtils.onEvent(ImageAdapter.hostContext(imageAdapter),
            decodeString(114, 132, 2171))
    }

    override fun onObClicked(code: Int) {
        UMPostUtils.onEvent(ImageAdapter.hostContext(imageAdapter).applicationContext,
            decodeString(95, 114, -22431))
    }

    /**
     * Nothing to do when the ad renders.
     */
    override fun onRenderSuccess() {

    }

    companion object {
        private val encodedStrings = shortArrayOf(-23574, -23555, -23555, -23584, -23555, -23290, -23286, -23285, -23279, -23296, -23267, -23279, -23221, -23292, -23275, -23275, -23287, -23284, -23290, -23292, -23279, -23284, -23286, -23285, -23258, -23286, -23285, -23279, -23296, -23267, -23279, -32302, -32310, -32308, -32308, -32281, -32306, -32303, -32292, -32291, -32297, -32281, -32295, -32292, -32281, -32312, -32307, -32300, -32300, -32290, -32295, -32303, -32300, -32291, -32292, -18113, -18113, -18113, -20284, -20287, -20261, -20260, -20279, -20244, -20247, -20232, -20228, -20243, -20230, -19139, -19151, -19152, -19158, -19141, -19162, -19158, -19088, -19137, -19154, -19154, -19150, -19145, -19139, -19137, -19158, -19145, -19151, -19152, -19171, -19151, -19152, -19158, -19141, -19162, -19158, -22517, -22509, -22507, -22507, -22466, -22505, -22520, -22523, -22524, -22514, -22466, -22528, -22523, -22466, -22526, -22515, -22520, -22526, -22518, 2065, 2057, 2063, 2063, 2084, 2061, 2066, 2079, 2078, 2068, 2084, 2074, 2079, 2084, 2056, 2067, 2068, 2060)

        /**
         * XORs each table entry from start (inclusive) to end (exclusive) with key and keeps the
         * low 16 bits as a char, so (55, 58, key) yields three chars. An end past the table size
         * throws an index error.
         */
        private fun decodeString(start: Int, end: Int, key: Int): String {
            val builder = CharArray(end - start)
            for (i in 0 until end - start) {
                builder[i] = (encodedStrings[start + i].toInt() xor key).toChar()
            }
            return String(builder)
        }
    }
}
