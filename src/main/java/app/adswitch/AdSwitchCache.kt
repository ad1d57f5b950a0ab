/*
 * Caches a switch-configuration response parsed from a JSON string kept in SMDataStoreUtils, and
 * answers two questions about one entry: whether its ad is open and in what order its SDK types
 * rank. saveRaw writes new JSON and clears the in-memory copy. After that, the first call to
 * getSortTypes or isAdOpen reads the stored JSON again, parses it with Gson and searches the
 * entries. Entries can be matched by position, or by uadActionKey when the index is -1; both
 * public queries pass -1, so they always match by key. The storage key and all log texts are
 * rebuilt at run time by decode.
 */
package app.adswitch

import android.content.Context
import android.util.Log
import app.datastore.SMDataStoreUtils
import com.zenvivel.switchmodel.bean.SMData
import com.zenvivel.switchmodel.bean.SMResponseData
import com.google.gson.Gson as GsonHelper

/**
 * Each instance keeps its own cached response, so two instances each read and parse storage
 * separately.
 */
class AdSwitchCache {

    /**
     * Null means nothing is loaded yet, saveRaw has cleared it, the stored string was empty, or
     * parsing failed; while it is null, each public query tries storage again.
     */
    private var response: SMResponseData? = null

    /**
     * Returns adIsOpen of the first matching entry. It returns false when nothing is cached, the
     * list is empty, the index is out of range, the key is empty or absent, or an exception is
     * caught. For example, with three entries, index 1 returns entry 1's flag, while index 5 logs
     * the index and size 3 and returns false.
     */
    private fun findAdOpen(index: Int, actionKey: String): Boolean {
        // The elvis return ends the lookup with false before any search when no response is
        // cached.
        val list: List<SMData> = response?.getData() ?: return false
        var find = false
        var isOpen = false
        if (list.isNotEmpty()) {
            if (index != -1) {
                // Only the upper bound is checked here; an index such as -2 passes, matches no
                // position in the loop, and reaches the not-found log.
                if (index < response!!.getData().size) {
                    try {
                        for (i in response!!.getData().indices) {
                            if (index == i) {
                                isOpen = response!!.getData()[i].adIsOpen
                                find = true
                                break
                            }
                        }
                        // A miss is only logged; isOpen keeps its false default.
                        if (!find) {
                            Log.e(
                                decode(33, 44, 5949),
                                decode(44, 64, 9315) + index + decode(64, 74, 739)
                            )
                        }
                    } catch (e: Exception) {
                        Log.e(
                            decode(33, 44, 5949),
                            decode(10, 33, 7680)
                        )
                        e.printStackTrace()
                    }
                } else {
                    // The out-of-range log includes both the requested index and the list size so
                    // the mismatch can be seen.
                    Log.e(
                        decode(33, 44, 5949),
                        decode(74, 131, 1272) + index + decode(131, 142, 3300) + response!!
                            .getData().size
                    )
                }
            } else {
                // An empty key skips the search and logs the same not-found message as a key that
                // matched nothing.
                if (actionKey.isNotEmpty()) {
                    try {
                        // The loop stops at the first entry whose uadActionKey equals the key, so
                        // later entries with a duplicate key are never read.
                        for (dataBean in response!!.getData()) {
                            if (actionKey == dataBean.uadActionKey) {
                                isOpen = dataBean.adIsOpen
                                find = true
                                break
                            }
                        }
                        if (!find) {
                            Log.e(
                                decode(33, 44, 5949),
                                decode(153, 176, 3875) + actionKey + decode(142, 153, 3565)
                            )
                        }
                    } catch (e: Exception) {
                        Log.e(
                            decode(33, 44, 5949),
                            decode(10, 33, 7680)
                        )
                        e.printStackTrace()
                    }
                } else {
                    Log.e(
                        decode(33, 44, 5949),
                        decode(153, 176, 3875) + actionKey + decode(142, 153, 3565)
                    )
                }
            }
        }
        // This is false unless a match assigned the entry's flag.
        return isOpen
    }

    /**
     * Uses the same index-or-key lookup as findAdOpen, but reads uadSdkSort. It splits that string
     * on a one-character separator and maps each token to an AdInfo, keeping the token order. It
     * returns null when nothing is cached, no entry matched, or the lookup threw.
     */
    private fun parseSortTypes(index: Int, actionKey: String): Array<AdInfo>? {
        val list: List<SMData> = response?.getData() ?: return null
        var sdkTypeStr: List<String>? = null
        var find = false
        if (list.isNotEmpty()) {
            if (index != -1) {
                if (index < response!!.getData().size) {
                    try {
                        for (i in response!!.getData().indices) {
                            if (index == i) {
                                // Kotlin split never returns an empty list: an empty uadSdkSort
                                // gives one empty token, and a string containing two separators
                                // gives three tokens.
                                sdkTypeStr =
                                    response!!.getData()[i].uadSdkSort.split(
                                        decode(176, 177, 2595)
                                    )
                                find = true
                                break
                            }
                        }
                        if (!find) {
                            Log.e(
                                decode(188, 199, 3046),
                                decode(199, 218, 3051) + index + decode(177, 188, 9538)
                            )
                        }
                    } catch (e: Exception) {
                        // Clearing the tokens means a failed lookup yields null instead of a
                        // partial result.
                        sdkTypeStr = null
                        Log.e(
                            decode(188, 199, 3046),
                            decode(218, 240, 214)
                        )
                        e.printStackTrace()
                    }
                } else {
                    Log.e(
                        decode(188, 199, 3046),
                        decode(240, 296, 6625) + index + decode(296, 307, 5256) + response!!
                            .getData().size
                    )
                }
            } else {
                if (actionKey.isNotEmpty()) {
                    try {
                        for (dataBean in response!!.getData()) {
                            if (actionKey == dataBean.uadActionKey) {
                                sdkTypeStr =
                                    dataBean.uadSdkSort.split(
                                        decode(176, 177, 2595)
                                    )
                                find = true
                                break
                            }
                        }
                        if (!find) {
                            Log.e(
                                decode(188, 199, 3046),
                                decode(307, 329, 7044) + actionKey + decode(177, 188, 9538)
                            )
                        }
                    } catch (e: Exception) {
                        // Reset for the same reason as in the index branch, so the caller gets
                        // null after an exception.
                        sdkTypeStr = null
                        Log.e(
                            decode(188, 199, 3046),
                            decode(329, 338, 4647) + actionKey + decode(338, 361, 7616)
                        )
                        e.printStackTrace()
                    }
                } else {
                    Log.e(
                        decode(188, 199, 3046),
                        decode(307, 329, 7044) + actionKey + decode(177, 188, 9538)
                    )
                }
            }
        }
        // In practice this returns null only when no entry matched, because a successful split
        // always has at least one token.
        if (sdkTypeStr == null || sdkTypeStr!!.isEmpty()) return null
        // The array has one slot per token and starts filled with DEFAULT. Tokens that match none
        // of the cases below stay DEFAULT; for example, the tokens [recognised, unknown] become
        // [mapped value, DEFAULT].
        val ads = Array(sdkTypeStr!!.size) { AdInfo.DEFAULT }
        for (i in ads.indices) {
            // Tokens are compared exactly and are not trimmed, so a token with surrounding spaces
            // falls through and stays DEFAULT.
            when (sdkTypeStr!!.get(i)) {
                decode(380, 386, 9048) -> ads[i] = AdInfo.QUATERNARY
                // This token maps explicitly to the same value that unmatched tokens already hold.
                decode(373, 380, 5594) -> ads[i] = AdInfo.DEFAULT
                decode(371, 373, 5257) -> ads[i] = AdInfo.TERTIARY
                decode(368, 371, 1825) -> ads[i] = AdInfo.PRIMARY
                decode(361, 368, 6605) -> ads[i] = AdInfo.SECONDARY
            }
        }
        return ads
    }

    //    ************************************** public method **************************************
    fun getSortTypes(context: Context, actionKey: String): Array<AdInfo>? {
        // The stored JSON is read and parsed only while the cache is empty; later calls reuse the
        // parsed object until saveRaw clears it.
        if (response == null) {
            // The empty default means a missing key produces an empty string, which skips parsing
            // and leaves response null.
            val resultStr = SMDataStoreUtils.readString(
                context.applicationContext,
                decode(0, 10, 1197),
                ""
            )
            if (resultStr.isNotEmpty()) {
                try {
                    response = GsonHelper().fromJson(
                        resultStr,
                        SMResponseData::class.java
                    )
                } catch (e: Exception) {
                    // A parse failure is logged and response stays null, so the next query reads
                    // and parses storage again.
                    Log.e(
                        decode(412, 423, 6187),
                        decode(
                            423,
                            450,
                            2191
                        )
                    )
                    e.printStackTrace()
                }
            }
        }
        // Passing -1 forces parseSortTypes to match by actionKey instead of by position.
        return if (response != null) parseSortTypes(-1, actionKey) else null
    }

    /**
     * Returns the cache as it is, without touching storage, so this is null until getSortTypes or
     * isAdOpen has loaded it.
     */
    fun getResponseData(): SMResponseData? {
        return response
    }

    /**
     * The loading steps are the same as in getSortTypes. The result needs no null check here
     * because findAdOpen itself returns false when nothing is cached.
     */
    fun isAdOpen(context: Context, actionKey: String): Boolean {
        if (response == null) {
            val resultStr = SMDataStoreUtils.readString(
                context.applicationContext,
                decode(0, 10, 1197),
                ""
            )
            if (resultStr.isNotEmpty()) {
                try {
                    response = GsonHelper().fromJson(
                        resultStr,
                        SMResponseData::class.java
                    )
                } catch (exception: java.lang.Exception) {
                    Log.e(
                        decode(412, 423, 6187),
                        decode(
                            423,
                            450,
                            2191
                        )
                    )
                    exception.printStackTrace()
                }
            }
        }
        return findAdOpen(-1, actionKey)
    }

    fun saveRaw(context: Context, value: String) {
        // Dropping the cache first makes the next query parse the newly saved value instead of the
        // old object.
        response = null
        // The value is stored without validation; malformed JSON only shows up on the next query,
        // which logs the parse error and leaves the cache null.
        SMDataStoreUtils.saveString(
            context.applicationContext,
            decode(0, 10, 1197),
            value
        )
    }

    companion object {
        /**
         * Each decode call reads a half-open slice [start, end) of this table, so a string's
         * length equals end minus start.
         */
        private val encoded: ShortArray = shortArrayOf(
            1230, 1218, 1219, 1227, 1220, 1226, 1255, 1246, 1218, 1219, 7783, 7781, 7796, 7763, 7799,
            7785, 7796, 7779, 7784, 7759, 7792, 7781, 7790, 7712, 7749, 7800, 7779, 7781, 7792, 7796,
            7785, 7791, 7790, 5998, 5962, 5972, 5961, 5982, 5973, 6000, 5970, 5977, 5976, 5969, 9220, 9222, 9239, 9264, 9236, 9226, 9239, 9216, 9227, 9260, 9235, 9222, 9229, 9283, 9226, 9229, 9223, 9222, 9243, 9310, 640, 642, 653, 708, 663, 707, 645, 650, 653, 647, 1183, 1181, 1164, 1195, 1167, 1169, 1164, 1179, 1168, 1207, 1160, 1181, 1174, 1240, 1169, 1174, 1180, 1181, 1152, 1240, 1209, 1162, 1162, 1177, 1153, 1201, 1174, 1180, 1181, 1152, 1207, 1165, 1164, 1207, 1182, 1210, 1175, 1165, 1174, 1180, 1163, 1213, 1152, 1179, 1181, 1160, 1164, 1169, 1175, 1174, 1240, 1169, 1174, 1180, 1181, 1152, 1221, 3268, 3200, 3205, 3216, 3205, 3268, 3255, 3213, 3230, 3201, 3289, 3533, 3470, 3468, 3459, 3530, 3481, 3533, 3467, 3460, 3459, 3465, 3908, 3910, 3927, 3952, 3924, 3914, 3927, 3904, 3915, 3948, 3923, 3910, 3917, 3843, 3927, 3930, 3923, 3910, 3949, 3906, 3918, 3910, 3870, 2575, 9570, 9505, 9507, 9516, 9573, 9526, 9570, 9508, 9515, 9516, 9510, 2997, 2961, 2959, 2962, 2949, 2958, 2987, 2953, 2946, 2947, 2954, 2956, 2958, 2975, 3007, 2962, 2971, 2958, 2980, 2969, 2959, 2958, 2969, 3019, 2946, 2949, 2959, 2958, 2963, 3030, 177, 179, 162, 130, 175, 166, 179, 153, 164, 178, 179, 164, 246, 147, 174, 181, 179, 166, 162, 191, 185, 184, 6534, 6532, 6549, 6581, 6552, 6545, 6532, 6574, 6547, 6533, 6532, 6547, 6593, 6536, 6543, 6533, 6532, 6553, 6593, 6560, 6547, 6547, 6528, 6552, 6568, 6543, 6533, 6532, 6553, 6574, 6548, 6549, 6574, 6535, 6563, 6542, 6548, 6543, 6533, 6546, 6564, 6553, 6530, 6532, 6545, 6549, 6536, 6542, 6543, 6593, 6536, 6543, 6533, 6532, 6553, 6620, 5288, 5356, 5353, 5372, 5353, 5288, 5339, 5345, 5362, 5357, 5301, 7139, 7137, 7152, 7120, 7165, 7156, 7137, 7115, 7158, 7136, 7137, 7158, 7076, 7152, 7165, 7156, 7137, 7114, 7141, 7145, 7137, 7097, 4691, 4702, 4695, 4674, 4713, 4678, 4682, 4674, 4634, 7648, 7591, 7589, 7604, 7572, 7609, 7600, 7589, 7567, 7602, 7588, 7589, 7602, 7648, 7557, 7608, 7587, 7589, 7600, 7604, 7593, 7599, 7598, 6570, 6591, 6562, 6560, 6562, 6591, 6568, 1862, 1861, 1877, 5346, 5370, 5550, 5557, 5551, 5550, 5555, 5563, 5557, 9008, 9005, 9017, 9007, 9021, 9009, 2443, 2439, 2438, 2460, 2445, 2448, 2460, 2502, 2441, 2456, 2456, 2436, 2433, 2443, 2441, 2460, 2433, 2439, 2438, 2475, 2439, 2438, 2460, 2445, 2448, 2460, 6264, 6236, 6210, 6239, 6216, 6211, 6246, 6212, 6223, 6222, 6215, 2277, 2300, 2272, 2273, 2251, 2286, 2299, 2286, 2223, 2281, 2301, 2272, 2274, 2245, 2300, 2272, 2273, 2223, 2250, 2295, 2284, 2282, 2303, 2299, 2278, 2272, 2273, 6771, 6783, 6782, 6756, 6773, 6760, 6756, 7476, 7481, 7472, 7461, 7438, 7457, 7469, 7461, 7223, 7227, 7226, 7200, 7217, 7212, 7200, 9198, 9187, 9194, 9215, 9172, 9211, 9207, 9215, 6884, 6888, 6889, 6899, 6882, 6911, 6899, 79, 86, 74, 75, 3994, 3990, 3991, 3981, 3996, 3969, 3981, 4055, 3992, 3977, 3977, 3989, 3984, 3994, 3992, 3981, 3984, 3990, 3991, 4026, 3990, 3991, 3981, 3996, 3969, 3981
        )

        // XORs a slice of the encoded table with the given key to rebuild a string
        private fun decode(startIndex: Int, endIndex: Int, key: Int): String {
            // The endIndex must not exceed the table size, or the loop throws
            // ArrayIndexOutOfBoundsException; a slice such as (176, 177) yields a one-character
            // string.
            val chars = CharArray(endIndex - startIndex)
            for (i in 0 until endIndex - startIndex) {
                // Each element is widened to Int, XORed with the key, and the result's low 16 bits
                // become one character.
                chars[i] = (encoded[startIndex + i].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }
}
