/*
 * Completes ShareHelper.shareFile on API 24 and later, acting as the client of a
 * MediaScannerConnection. Once connected it scans the file. When the scan yields a Uri, it
 * attaches that Uri to the prepared share Intent, starts a chooser for a result and disconnects.
 * The holder's element must be set before connect, because every callback dereferences it with !!.
 * If the scan yields no Uri, it only disconnects, so the user sees no chooser and no error.
 */
package app.bitmap

import android.app.Activity
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import kotlin.jvm.internal.Ref

class ShareScanListener(
    private val holder: Ref.ObjectRef<MediaScannerConnection>,
    private val path: String,
    private val intent: Intent,
    private val activity: Activity,
    private val requestCode: Int
) : MediaScannerConnection.MediaScannerConnectionClient {

    override fun onMediaScannerConnected() {
        // A null MIME type lets the scanner infer the type from the file extension.
        holder.element!!.scanFile(path, null)
    }

    override fun onScanCompleted(scannedPath: String?, uri: Uri?) {
        // A failed scan ends the share silently; disconnecting still releases the connection.
        if (uri == null) {
            holder.element!!.disconnect()
            return
        }
        // Mutates the Intent that ShareHelper built, which keeps the flags and type already set
        // there.
        intent.putExtra(decodeString(2, 29, 11906), uri)
        activity.startActivityForResult(
            Intent.createChooser(
                intent, decodeString(29, 32, 10163)
            ), requestCode
        )
        // Disconnects only after the chooser is launched, because the connection is no longer
        // needed.
        holder.element!!.disconnect()
    }

    companion object {
        /**
         * A separate table with its own keys; only slices 2 to 29 and 29 to 32 are read.
         */
        private val encodedStrings = shortArrayOf(
            14254.toShort(),
            14319.toShort(),
            12003.toShort(),
            12012.toShort(),
            12006.toShort(),
            12016.toShort(),
            12013.toShort(),
            12011.toShort(),
            12006.toShort(),
            11948.toShort(),
            12011.toShort(),
            12012.toShort(),
            12022.toShort(),
            12007.toShort(),
            12012.toShort(),
            12022.toShort(),
            11948.toShort(),
            12007.toShort(),
            12026.toShort(),
            12022.toShort(),
            12016.toShort(),
            12003.toShort(),
            11948.toShort(),
            11985.toShort(),
            11990.toShort(),
            11984.toShort(),
            11975.toShort(),
            11971.toShort(),
            11983.toShort(),
            30133.toShort(),
            26904.toShort(),
            30083.toShort(),
        )

        // Strings are stored XOR-encoded; decodes the range [start, end) with the given key.
        private fun decodeString(start: Int, end: Int, key: Int): String = buildString(end - start) {
            for (i in 0 until end - start) {
                append((encodedStrings[start + i].toInt() xor key).toChar())
            }
        }
    }

}
