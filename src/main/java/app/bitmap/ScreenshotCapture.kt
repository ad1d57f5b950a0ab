/*
 * Takes one frame from an ImageReader, turns it into a Bitmap on a background AsyncTask and
 * reports the result through ScreenshotListener. init must run before capture, because
 * acquireImage dereferences imageReader with !!. The capturing flag blocks overlapping captures:
 * it is set in capture and cleared either when acquisition fails or in SaveTask.onPostExecute. In
 * normal mode the bitmap is reported and then written as a JPEG to a newly named path. In
 * long-screenshot mode it is only reported, and no file or directory is touched.
 */
package app.bitmap

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.media.Image
import android.media.ImageReader
import android.os.AsyncTask
import java.lang.ref.SoftReference
import java.nio.ByteBuffer

class ScreenshotCapture {

    private var listener: ScreenshotListener? = null
    private var contextRef: SoftReference<Context>? = null
    private var imageReader: ImageReader? = null

    /**
     * Guards against a second capture starting while a SaveTask is still running. It is read and
     * written only on the calling thread and in onPostExecute.
     */
    private var capturing = false
    /**
     * Set per capture and read by SaveTask on both the background and main threads to choose
     * between the save path and the long-screenshot callback.
     */
    private var longScreenshot = false
    /**
     * Shared by the recursive calls of acquireImage and reset to 0 before any return, so every
     * capture starts with a fresh budget.
     */
    private var retryCount = 0

    // Retries up to 3 times; an image obtained only on the last attempt is closed and discarded.
    private fun acquireImage(): Image? {
        var image = imageReader!!.acquireLatestImage()
        // Retries recurse immediately, without waiting for a new frame, so at most four calls
        // happen back to back.
        if (image == null && retryCount < 3) {
            retryCount++
            return acquireImage()
        }
        if (retryCount >= 3) {
            retryCount = 0
            image?.close()
            image = null
        } else retryCount = 0
        return image
    }

    fun init(context: Context, imageReader: ImageReader, listener: ScreenshotListener) {
        this.imageReader = imageReader
        this.listener = listener
        this.contextRef = SoftReference(context)
    }

    fun capture(longScreenshot: Boolean) {
        // A request made while busy is dropped silently, with no callback.
        if (capturing) return
        capturing = true
        this.longScreenshot = longScreenshot
        val image = acquireImage()
        if (image == null) {
            listener?.onError()
            // No SaveTask will run to clear the flag, so it must be reset here or every later
            // capture would be ignored.
            capturing = false
            return
        }
        // Ownership of the Image passes to SaveTask, which closes it after copying the pixels.
        SaveTask().execute(image)
    }

    @SuppressLint("StaticFieldLeak")
    private inner class SaveTask : AsyncTask<Image, Bitmap, Boolean>() {
        /**
         * Evaluated when the task is constructed, once per capture, so onScreenshotFinish and
         * onScreenshotSaveFinish report the same path.
         */
        private val savePath = MediaFileUtils.getRootDirPath() + MediaFileUtils.createAltFileName()

        override fun doInBackground(vararg images: Image): Boolean {
            try {
                if (images.isEmpty()) {
                    return false
                }
                val image = images[0]
                val width: Int = image.width
                val height: Int = image.height
                val planes: Array<Image.Plane> = image.planes
                val buffer: ByteBuffer = planes[0].buffer
                val pixelStride: Int = planes[0].pixelStride
                var rowStride: Int = planes[0].rowStride
                // The bytes at the end of each buffer row that lie beyond the visible pixels.
                val rowPadding: Int = rowStride - pixelStride * width
                // The bitmap is widened so that each of its rows spans exactly one rowStride of
                // the buffer. For example, width 1080, pixelStride 4 and rowStride 4352 give
                // rowPadding 32 and a 1088-pixel-wide bitmap, which is then cropped back to 1080
                // on the next lines.
                var bitmap = Bitmap.createBitmap(width + rowPadding / pixelStride, height, Bitmap.Config.ARGB_8888)
                bitmap.copyPixelsFromBuffer(buffer)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height)
                image.close()
                // Sends the bitmap to onProgressUpdate on the main thread before the JPEG is
                // written, so listeners get it before the file exists.
                publishProgress(bitmap)
                if (!longScreenshot) BitmapJoiner.saveBitmap(bitmap, savePath, Bitmap.CompressFormat.JPEG)
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure in conversion or saving becomes false, which onPostExecute reports
                // as onError in normal mode.
                return false
            }
            return true
        }

        @SuppressLint("WrongConstant")
        override fun onPostExecute(result: Boolean?) {
            super.onPostExecute(result)
            // Cleared on every outcome so the next capture can start.
            capturing = false
            // Long screenshots get their only callback from onProgressUpdate.
            if (longScreenshot) return
            if (result == true) listener?.onScreenshotSaveFinish(savePath)
            else listener?.onError()
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the main thread before doInBackground, so the directory exists before
            // saveBitmap writes into it.
            if (!longScreenshot) MediaFileUtils.ensureDirExists(MediaFileUtils.getRootDirPath())
        }

        override fun onProgressUpdate(vararg values: Bitmap?) {
            super.onProgressUpdate(*values)
            if (values[0] != null) {
                if (!longScreenshot) listener?.onScreenshotFinish(values[0]!!, savePath)
                else listener?.onLongScreenshotFinish(values[0]!!)
            } else listener?.onError()
        }
    }

    /**
     * In normal mode, onScreenshotFinish is followed by either onScreenshotSaveFinish or onError.
     * In long mode, onLongScreenshotFinish is the only success callback.
     */
    interface ScreenshotListener {
        fun onScreenshotFinish(bitmap: Bitmap, bitmapPath: String)
        fun onLongScreenshotFinish(bitmap: Bitmap)
        fun onScreenshotSaveFinish(path: String)
        fun onError()
    }

}
