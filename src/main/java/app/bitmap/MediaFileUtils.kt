package app.bitmap

import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.annotation.RequiresApi
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The screenshot folder and its files: paths, new names, media scans and deletion.
 */
object MediaFileUtils {

    private const val FOLDER = "Screenshot"
    private const val PREFIX = "Screenshot_"
    private const val EXTENSION = ".jpg"

    /** The screenshot folder under the shared Pictures folder, ending with a separator. */
    @Suppress("DEPRECATION")
    fun getRootDirPath(): String =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath +
            File.separator + FOLDER + File.separator

    fun getSaveDir(): String = getRootDirPath()

    /** A JPEG name from the current time that no file in the screenshot folder has yet. */
    fun createAltFileName(): String {
        val base = PREFIX + SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(Date())
        var name = base + EXTENSION
        var n = 1
        while (File(getRootDirPath() + name).exists()) {
            name = base + "_" + n++ + EXTENSION
        }
        return name
    }

    fun getFileName(): String = createAltFileName()

    /** Creates the folder with its parents when missing; true when it exists afterwards. */
    fun ensureDirExists(path: String): Boolean {
        val dir = File(path)
        return dir.isDirectory || dir.mkdirs()
    }

    /** Has the media scanner index the file, so galleries and MediaStore see it. */
    fun scanFile(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    /** Deletes the file and broadcasts the change to the media scanner; true when it was deleted. */
    @Suppress("DEPRECATION")
    fun deleteAndBroadcast(path: String, context: Context): Boolean {
        val file = File(path)
        val deleted = file.delete()
        if (deleted) {
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)))
        }
        return deleted
    }

    fun deleteFile(path: String, context: Context): Boolean = deleteAndBroadcast(path, context)

    /**
     * Android 11 and later: scans the files to get their MediaStore entries, then asks the user,
     * through [launcher], to let the system delete them; the outcome arrives at the launcher's
     * callback.
     */
    @RequiresApi(Build.VERSION_CODES.R)
    fun scanFilesForDeletion(context: Context, paths: Array<String>, launcher: ActivityResultLauncher<IntentSenderRequest>) {
        val uris = ArrayList<Uri>()
        var left = paths.size
        MediaScannerConnection.scanFile(context, paths, null) { _, uri ->
            synchronized(uris) {
                if (uri != null) {
                    uris.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ContentUris.parseId(uri)))
                }
                if (--left == 0 && uris.isNotEmpty()) {
                    val request = MediaStore.createDeleteRequest(context.contentResolver, uris)
                    Handler(Looper.getMainLooper()).post {
                        launcher.launch(IntentSenderRequest.Builder(request.intentSender).build())
                    }
                }
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    fun requestDelete(context: Context, paths: Array<String>, launcher: ActivityResultLauncher<IntentSenderRequest>) =
        scanFilesForDeletion(context, paths, launcher)
}
