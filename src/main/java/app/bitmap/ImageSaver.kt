package app.bitmap

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper

/**
 * Saves a captured bitmap off the main thread and reports back on it.
 */
class ImageSaver(private val context: Context) {

    private val handler = Handler(Looper.getMainLooper())

    /**
     * Calls onStartShot, then in the background writes [bitmap] as a new JPEG in the screenshot
     * folder when [saveToFile] is set (indexed by the media scanner when [scan] is set), and calls
     * onFinishShot on the main thread with whether that went well. With nothing to write it
     * reports success.
     */
    fun saveBitmap(bitmap: Bitmap, listener: ImageSaveListener, saveToFile: Boolean, scan: Boolean) {
        listener.onStartShot()
        Thread {
            var saved = true
            if (saveToFile) {
                val path = MediaFileUtils.getRootDirPath() + MediaFileUtils.createAltFileName()
                saved = BitmapJoiner.saveBitmap(bitmap, path, Bitmap.CompressFormat.JPEG)
                if (saved && scan) MediaFileUtils.scanFile(context, path)
            }
            handler.post { listener.onFinishShot(saved) }
        }.start()
    }

    interface ImageSaveListener {
        fun onStartShot()
        fun onFinishShot(completedSave: Boolean)
    }
}
