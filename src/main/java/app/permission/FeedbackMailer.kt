/*
 * Builds an intent whose action, URI prefix and subject-extra key are all decoded from the shared
 * encodedStrings table, then launches it from the given context. The URI is the decoded prefix
 * followed by target. The subject packs the caller's version, the app label, the version name, the
 * device model and the OS release into one line. Nothing is launched if no activity can resolve
 * the intent; a short toast with another decoded message is shown instead.
 */
package app.permission

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.widget.Toast

object FeedbackMailer {

    fun sendFeedback(context: Context, target: String, version: String) {
        // decode reads the half-open range [start, end), so this call yields 7 chars taken from
        // elements 41 to 47.
        val uriPrefix = decode(41, 48, 7898)
        val emailSafe = "$uriPrefix$target"

        val sep = decode(48, 50, 7795)
        // The resulting shape is "<version>:<label>(<versionName><sep><model>(<release>)", where
        // sep is the 2 chars decoded from elements 48 and 49.
        val subject = "$version:${context.packageManager.getApplicationLabel(context.applicationInfo)}" +
                "(${AppInfoUtils.getVersionName(context)}$sep${Build.MODEL}(${Build.VERSION.RELEASE})"

        val intent = Intent(decode(13, 41, 9929)).apply {
            data = Uri.parse(emailSafe)
            putExtra(decode(50, 78, 2035), subject)
            // This flag lets startActivity succeed when context is an Application or Service
            // rather than an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        // A null result means no installed app handles the intent; checking first keeps
        // startActivity from throwing ActivityNotFoundException.
        if (intent.resolveActivity(context.packageManager) != null) {
            context.startActivity(intent)
        } else {
            Toast.makeText(
                context,
                decode(78, 98, 7586),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * 简单解码器
     */
    private val encodedStrings = shortArrayOf(
        7627, 7632, 7644, 3822, 3814, 3818, 3810, 3815, 9826, 9855, 9826, 9850, 9843, 9896,
        9895, 9901, 9915, 9894, 9888, 9901, 9959, 9888, 9895, 9917, 9900, 9895, 9917, 9959, 9896, 9898, 9917, 9888,
        9894, 9895, 9959, 9882, 9868, 9863, 9869, 9885, 9862, 7863, 7867, 7859, 7862, 7854, 7861, 7904, 7770, 7774,
        1938, 1949, 1943, 1921, 1948, 1946, 1943, 2013, 1946, 1949, 1927, 1942, 1949, 1927, 2013, 1942, 1931, 1927,
        1921, 1938, 2013, 1952, 1958, 1969, 1977, 1974, 1968, 1959, 32745, 31384, 21391, 31368, 17963, -27289,
        -29428, 26131, 7651, 7666, 7666, -7517, -27051, 19690, 20370, 17312, 19096, 21391, 21417, -27937
    )


    /**
     * Each short in [start, end) is XORed with key and turned into a char, so the length is end -
     * start. Ranges outside the table throw index errors, and end < start throws on a negative
     * array size.
     */
    private fun decode(
        start: Int,
        end: Int,
        key: Int
    ): String {
        val len = end - start
        val chars = CharArray(len)
        
        for (i in 0..<len) {
            chars[i] = (encodedStrings[start + i].toInt() xor key).toChar()
        }
        return String(chars)
    }
}
