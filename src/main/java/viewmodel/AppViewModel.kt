/*
 * Each LiveData has a plain property and getter aliases. The list is rebuilt by loadData, and
 * release, cleanup and onImageSaved all end in it. Values are set with setValue, which must run on
 * the main thread, so scheduleCleanup posts its work there.
 */
package viewmodel

import android.content.Context
import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.bitmap.MediaFileUtils
import java.io.File

/**
 * The one application-scoped view model (factory.GalleryViewModelFactory): the screenshot list
 * of the gallery, and the bitmaps the capture service hands to the popup, the editor and the
 * long-screenshot preview. Set on the main thread.
 */
class AppViewModel : ViewModel() {
    /** JPEG paths of the screenshot folder, newest first. */
    val images = MutableLiveData<ArrayList<String>>()

    /** The last screenshot. */
    val screenshotData = MutableLiveData<Bitmap>()

    /** The frames of the last long screenshot. */
    val longScreenshotData = MutableLiveData<ArrayList<Bitmap>>()

    val bitmapLiveData: MutableLiveData<Bitmap> get() = screenshotData

    fun getImageList(): MutableLiveData<ArrayList<String>> = images

    fun getBitmapData(): MutableLiveData<Bitmap> = screenshotData

    fun getBitmapList(): MutableLiveData<ArrayList<Bitmap>> = longScreenshotData

    fun loadData(context: Context) {
        // listFiles gives null when the folder is missing or unreadable, which becomes an empty
        // list rather than an error.
        val files = File(MediaFileUtils.getRootDirPath()).listFiles { file ->
            file.isFile && file.name.lowercase().let { it.endsWith(".jpg") || it.endsWith(".jpeg") }
        } ?: emptyArray()
        // Files are sorted newest modified first. Names are lowercased before the filter, so names
        // such as A.JPG pass it.
        files.sortByDescending { it.lastModified() }
        // Each load sets a newly built list, so observers receive a new list rather than a changed
        // one.
        images.value = files.mapTo(ArrayList()) { it.absolutePath }
    }

    fun loadImages(context: Context) = loadData(context)

    /** A file was saved: the list is read again. */
    fun onImageSaved(context: Context) = loadData(context)

    /** Drops both bitmap hand-overs. */
    fun reset() {
        screenshotData.value = null
        longScreenshotData.value = null
    }

    /** Drops the long-screenshot frames. */
    fun clearBitmaps() {
        longScreenshotData.value = null
    }

    /** The long-screenshot preview is done: its bitmaps go and the list is read again. */
    fun release(context: Context) {
        reset()
        loadData(context)
    }

    /** The popup's screenshot was deleted: its bitmap goes and the list is read again. */
    fun cleanup(context: Context) {
        screenshotData.value = null
        loadData(context)
    }

    /** cleanup after delayMillis, for devices that remove a deleted file from the media store late. */
    fun scheduleCleanup(context: Context, delayMillis: Long) {
        // The runnable holds the context until it runs, and nothing cancels it.
        Handler(Looper.getMainLooper()).postDelayed({ cleanup(context) }, delayMillis)
    }
}
