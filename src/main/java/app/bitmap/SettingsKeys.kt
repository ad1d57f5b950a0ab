/*
 * Persists app settings in one private SharedPreferences file through typed getters and setters,
 * each pair bound to a key string decoded from the encoded table when the companion initializes.
 * Generic accessors (first, second or third; on or off by default) carry the defaults, and the
 * named aliases map app concepts onto them, several onto the same key. Every write goes through
 * applyOrCommit, which hands the editor to PrefsEditorCompat.saveChanges.
 */
package app.bitmap

import android.content.Context
import android.content.SharedPreferences

class SettingsKeys {

    /**
     * A named companion: callers reach members as SettingsKeys.x, and the store property returns
     * this same object.
     */
    companion object SettingsStore {

        /**
         * Must stay above the key properties: companion initializers run in declaration order, and
         * each decode below reads this array, which would still be null if it were declared later.
         */
        private val encoded = shortArrayOf(
            310, 301, 301, 302, 305, 285, 289, 301, 300, 292, 299, 293, 6252, 6221, 6230, 6219, 6212,
            6219, 6257, 6229, 6219, 6230, 6209, 6218, 5331, 5348, 5363, 5363, 5373, 5364, 5314, 5350,
            5368, 5349, 5362, 5369, 3769, 3721, 3736, 3727, 3727, 3716, 3737, 3714, 3717, 3742, 3769,
            3717, 3743, 3716, 3726, 7523, 7507, 7490, 7509, 7509, 7518, 7491, 7512, 7519, 7492, 7526,
            7513, 7506, 7490, 7505, 7492, 7509, 125, 82, 73, 72, 79, 114, 85, 122, 75, 75, 2713, 2742,
            2733, 2732, 2731, 2700, 2743, 2736, 2728, 2703, 2746, 2733, 2738, 2742, 2732, 2732, 2742,
            2736, 2737, 3562, 3527, 3541, 3538, 3572, 3539, 3528, 3570, 3535, 3531, 3523, 2693, 2750,
            2745, 2721, 2690, 2750, 2723, 2747, 2740, 2723, 2726, 2539, 2512, 2519, 2511, 2548, 2519,
            2518, 2527, 2559, 2509, 2513, 2524, 2525, 3242, 3217, 3222, 3214, 3242, 3209, 3221, 3224,
            3210, 3217, 3253, 3216, 3220, 3216, 3213, 3245, 3216, 3220, 3228,
        )

        /**
         * Key slices adjoin from 12 to 151, each decoded with its own XOR key; the first 12
         * entries hold the file name.
         */
        private val firstOnByDefaultKey: String = decode(12, 24, 6178)

        private val firstOffByDefaultKey: String = decode(24, 36, 5265)

        private val secondOnByDefaultKey: String = decode(36, 51, 3818)

        private val thirdOnByDefaultKey: String = decode(51, 68, 7472)

        private val firstIntValueKey: String = decode(68, 78, 59)

        private val secondIntValueKey: String = decode(78, 97, 2783)

        private val longValueKey: String = decode(97, 108, 3494)

        private val secondOffByDefaultKey: String = decode(108, 119, 2774)

        private val thirdOffByDefaultKey: String = decode(119, 132, 2488)

        private val spareKey: String = decode(132, 151, 3321)

        /**
         * Declared after the keys, which is fine because it is only read inside prefs, after
         * initialization has finished.
         */
        private val prefsName: String = decode(0, 12, 322)

        /**
         * Defaults apply whenever a key was never written: true for on-by-default, false for
         * off-by-default, 0 for the numbers.
         */
        fun isFirstOnByDefault(context: Context): Boolean = prefs(context).getBoolean(SettingsKeys.firstOnByDefaultKey, true)
        fun isFirstOffByDefault(context: Context): Boolean = prefs(context).getBoolean(SettingsKeys.firstOffByDefaultKey, false)
        fun isSecondOnByDefault(context: Context): Boolean = prefs(context).getBoolean(SettingsKeys.secondOnByDefaultKey, true)
        fun isThirdOnByDefault(context: Context): Boolean = prefs(context).getBoolean(SettingsKeys.thirdOnByDefaultKey, true)
        fun getFirstIntValue(context: Context): Int = prefs(context).getInt(SettingsKeys.firstIntValueKey, 0)
        fun getSecondIntValue(context: Context): Int = prefs(context).getInt(SettingsKeys.secondIntValueKey, 0)
        fun getLongValue(context: Context): Long = prefs(context).getLong(SettingsKeys.longValueKey, 0L)
        fun isSecondOffByDefault(context: Context): Boolean = prefs(context).getBoolean(SettingsKeys.secondOffByDefaultKey, false)
        fun isThirdOffByDefault(context: Context): Boolean = prefs(context).getBoolean(SettingsKeys.thirdOffByDefaultKey, false)

        fun setFirstOnByDefault(context: Context, value: Boolean) {
            // Each setter opens its own editor and saves one key, so consecutive setters are
            // separate writes, not one batch.
            prefs(context).edit().putBoolean(SettingsKeys.firstOnByDefaultKey, value).applyOrCommit()
        }

        fun setFirstOffByDefault(context: Context, value: Boolean) {
            prefs(context).edit().putBoolean(SettingsKeys.firstOffByDefaultKey, value).applyOrCommit()
        }

        fun setSecondOnByDefault(context: Context, value: Boolean) {
            prefs(context).edit().putBoolean(SettingsKeys.secondOnByDefaultKey, value).applyOrCommit()
        }

        fun setThirdOnByDefault(context: Context, value: Boolean) {
            prefs(context).edit().putBoolean(SettingsKeys.thirdOnByDefaultKey, value).applyOrCommit()
        }

        fun setFirstIntValue(context: Context, value: Int) {
            prefs(context).edit().putInt(SettingsKeys.firstIntValueKey, value).applyOrCommit()
        }

        fun setSecondIntValue(context: Context, value: Int) {
            prefs(context).edit().putInt(SettingsKeys.secondIntValueKey, value).applyOrCommit()
        }

        fun setLongValue(context: Context, value: Long) {
            prefs(context).edit().putLong(SettingsKeys.longValueKey, value).applyOrCommit()
        }

        fun setSecondOffByDefault(context: Context, value: Boolean) {
            prefs(context).edit().putBoolean(SettingsKeys.secondOffByDefaultKey, value).applyOrCommit()
        }

        fun setThirdOffByDefault(context: Context, value: Boolean) {
            prefs(context).edit().putBoolean(SettingsKeys.thirdOffByDefaultKey, value).applyOrCommit()
        }

        /**
         * The names callers use, each read through the declared pair of its type and default.
         * The four switches of the settings tab are the first three on-by-default pairs (floating
         * button, notification, sound) and the first off-by-default pair (vibrate).
         */
        val store: SettingsStore get() = this
        fun isFloatButtonEnabled(context: Context) = isFirstOnByDefault(context)
        fun isNotificationEnabled(context: Context) = isSecondOnByDefault(context)
        fun isSoundEnabled(context: Context) = isThirdOnByDefault(context)
        fun isVibrateEnabled(context: Context) = isFirstOffByDefault(context)

        /** The long-screenshot guide, once shown, is what allows long screenshots: one key. */
        fun isLongGuideShown(context: Context) = isSecondOffByDefault(context)
        /**
         * Shares its key with isLongScreenshotAllowed, so setting true here also allows long
         * screenshots.
         */
        fun setLongGuideShown(context: Context, value: Boolean) = setSecondOffByDefault(context, value)
        fun isLongScreenshotAllowed(context: Context) = isSecondOffByDefault(context)

        /** The privacy state stored on agreeing is the init flag read at the next start: one key. */
        fun getPrivacyState(context: Context) = getFirstIntValue(context)
        fun setPrivacyState(context: Context, value: Int) = setFirstIntValue(context, value)
        fun getInitFlag(context: Context) = getFirstIntValue(context)

        /**
         * No setter for this key exists in this object; it reads 0 until the key is written.
         */
        fun getPraiseSwitch(context: Context) = getSecondIntValue(context)
        /**
         * Stored as a Long with default 0L, so a date that was never set reads as 0.
         */
        fun getLastPraiseDate(context: Context) = getLongValue(context)
        fun setLastPraiseDate(context: Context, value: Long) = setLongValue(context, value)
        /**
         * The third off-by-default key, used only by these two praise accessors.
         */
        fun isPraiseFinished(context: Context) = isThirdOffByDefault(context)
        fun setPraiseFinished(context: Context, value: Boolean) = setThirdOffByDefault(context, value)

        /**
         * An extension on the editor so every setter ends the same way; how the changes are saved
         * is decided by PrefsEditorCompat.
         */
        private fun SharedPreferences.Editor.applyOrCommit() = PrefsEditorCompat.saveChanges(this)

        /** 将 [encoded] 中 [start, end) 区间的字符与 [key] 异或，还原为字符串。 */
        private fun decode(start: Int, end: Int, key: Int): String {
            // start must not exceed end, and end must stay within encoded, or initializing the
            // keys throws.
            val buf = CharArray(end - start)
            for (i in 0 until end - start) {
                buf[i] = (encoded[start + i].toInt() xor key).toChar()
            }
            return String(buf)
        }

        /**
         * Opened by name on each call; the framework keeps one instance per file name, so all
         * accessors share the same data.
         */
        private fun prefs(context: Context) =
            context.getSharedPreferences(SettingsKeys.prefsName, Context.MODE_PRIVATE)
    }
}
