/*
 * Gives Robolectric the device behaviour the job tests need. MediaScanner shadows
 * MediaScannerConnection and answers each scan through MediaStore.scanFile, which reaches
 * MediaStoreStandIn's call method; that provider records the path and hands back an image Uri
 * derived from it, and records delete requests, answering with a PendingIntent. Projection is the
 * binder side of a capture consent and counts its starts, ProjectionCallbackChangeOff is a JUnit
 * rule around compatibility overrides, and the functions below draw frames, read views, compare
 * colours, tap, and run the main looper until a condition holds.
 */
package com.belnofen.click.ido.screenshot

import android.app.PendingIntent
import android.compat.Compatibility
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.media.projection.IMediaProjection
import android.media.projection.IMediaProjectionCallback
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration
import java.util.concurrent.ThreadPoolExecutor

// The device's side of the app's jobs, shared by the job tests: what Robolectric lacks or answers otherwise.

/**
 * The system's media provider as far as the app uses it: a scan gets the file's image Uri, a
 * delete request a PendingIntent to the system's confirmation.
 */
class MediaStoreStandIn : ContentProvider() {
    /**
     * Every path scanned and every Uri in a delete request, kept for the tests to check; nothing
     * clears them.
     */
    val scanned = ArrayList<String>()
    val deleteRequests = ArrayList<Uri>()

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = when (method) {
        "scan_file" -> Bundle().apply {
            // A scan needs a path; a null arg fails here.
            scanned += arg!!
            // The Uri depends only on the path, so scanning the same file again gives the same
            // Uri.
            putParcelable(Intent.EXTRA_STREAM, uriOf(arg))
        }
        "create_delete_request" -> Bundle().apply {
            // A delete request must carry its Uris as ClipData under "clip_data"; each item's Uri
            // is recorded.
            val clip = extras!!.getParcelable<ClipData>("clip_data")!!
            for (i in 0 until clip.itemCount) deleteRequests += clip.getItemAt(i).uri
            // The result wraps an Intent whose action is the method name; from API 31 a
            // PendingIntent needs a mutability flag.
            putParcelable("result", PendingIntent.getActivity(context, 0, Intent(method), PendingIntent.FLAG_IMMUTABLE))
        }
        else -> null
    }
    override fun onCreate() = true
    /**
     * Queries, inserts and changes are not served: they return null or 0.
     */
    override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?) = null
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        /** A new media store on the device, for this test. */
        fun install(): MediaStoreStandIn = Robolectric.setupContentProvider(MediaStoreStandIn::class.java, MediaStore.AUTHORITY)

        /**
         * String.hashCode masked to its low 28 bits, so the id is never negative; two paths whose
         * hashes agree in those bits share an id.
         */
        fun idOf(path: String) = (path.hashCode().toLong() and 0xFFFFFFF)

        fun uriOf(path: String): Uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idOf(path))
    }
}

/** The media scanner: asks the media store ([MediaStoreStandIn]), as the framework does, and calls back at once. */
@Implements(MediaScannerConnection::class)
class MediaScanner {
    @RealObject
    lateinit var real: MediaScannerConnection

    /**
     * The listener the connection was built with, read from its private field by name.
     */
    private fun client() = ReflectionHelpers.getField<MediaScannerConnection.MediaScannerConnectionClient>(real, "mClient")

    @Implementation
    fun connect() = client().onMediaScannerConnected()

    @Implementation
    fun scanFile(path: String, mimeType: String?) = client().onScanCompleted(path, scan(ReflectionHelpers.getField(real, "mContext"), path))

    companion object {
        private fun scan(context: Context, path: String) = MediaStore.scanFile(context.contentResolver, File(path))

        @JvmStatic
        @Implementation
        fun scanFile(context: Context, paths: Array<String>, mimeTypes: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) =
            paths.forEach { val uri = scan(context, it); callback?.onScanCompleted(it, uri) }
    }
}

/**
 * The system's side of one capture consent: like on Android 14, its projection starts once only,
 * unless [reusable].
 */
class Projection(private val reusable: Boolean = false) : IMediaProjection.Stub() {
    var starts = 0
    var stopped = false
    override fun start(callback: IMediaProjectionCallback?) {
        // starts++ > 0 compares the old count: the first start sees 0 and passes, a second sees 1
        // and throws unless reusable; starts counts that failed call too.
        if (starts++ > 0 && !reusable) throw SecurityException("projection token reused")
    }
    override fun stop() { stopped = true }
    override fun canProjectAudio() = false
    override fun canProjectVideo() = true
    override fun canProjectSecureVideo() = false
    /**
     * Flags come back unchanged.
     */
    override fun applyVirtualDisplayFlags(flags: Int) = flags
    override fun registerCallback(callback: IMediaProjectionCallback?) {}
    override fun unregisterCallback(callback: IMediaProjectionCallback?) {}
    override fun getLaunchCookie() = null
    override fun getTaskId() = -1
    override fun setLaunchCookie(cookie: android.app.ActivityOptions.LaunchCookie?) {}
    override fun setTaskId(id: Int) {}
    override fun isValid() = true
    override fun notifyVirtualDisplayCreated(id: Int) {}
}

/**
 * The app targets API 33, for which the platform leaves MediaProjection's "callback before
 * capture" change (for apps targeting 34) off; Robolectric turns every change on.
 */
class ProjectionCallbackChangeOff : ExternalResource() {
    /**
     * Disables only the one listed change; after clears every override, so later tests start from
     * Robolectric's defaults.
     */
    override fun before() = Compatibility.setOverrides(Compatibility.ChangeConfig(setOf(), setOf(269849258L)))
    override fun after() = Compatibility.clearOverrides()
}

/** The screen shows [frame]: it is drawn into the surface the virtual display fills. */
fun Surface.show(frame: Bitmap) {
    // The frame is drawn at the top-left at its own size; anything outside the surface is cut off.
    val canvas = lockHardwareCanvas()
    canvas.drawBitmap(frame, 0f, 0f, null)
    unlockCanvasAndPost(canvas)
}

/** What the view draws, as the screen would show it. */
fun View.drawn(): Bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(android.graphics.Canvas(it)) }

/** Whether two colours are alike in each channel, within [tolerance]. */
fun alike(a: Int, b: Int, tolerance: Int = 12) = (0..16 step 8).all { Math.abs((a shr it and 255) - (b shr it and 255)) < tolerance }

/** A finger down and up on the view. */
fun View.tap() {
    // Both events share one down time; the up comes 50 ms later, at (1, 1) in the view's own
    // coordinates.
    val t = SystemClock.uptimeMillis()
    dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1f, 1f, 0))
    dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1f, 1f, 0))
}

/** Runs the main looper, its clock going on, while background work finishes, till [cond] holds. */
fun await(what: String, cond: () -> Boolean) {
    // The cast requires Robolectric's paused looper mode.
    val looper = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
    // A 20-second wall-clock limit, not looper time, since background threads run in real time.
    val end = System.currentTimeMillis() + 20000
    looper.idle()
    while (!cond()) {
        check(System.currentTimeMillis() < end) { "timed out: $what" }
        // poll waits up to 50 ms of real time for messages posted from other threads, then idleFor
        // moves the clock 50 ms and runs what is due.
        looper.poll(50)
        looper.idleFor(Duration.ofMillis(50))
    }
}

/** Runs the main looper till the app's AsyncTasks have finished and their results are delivered. */
fun awaitTasks() {
    val pool = AsyncTask.THREAD_POOL_EXECUTOR as ThreadPoolExecutor
    // Done when no task is running and none is queued.
    await("the background tasks") { pool.activeCount == 0 && pool.queue.isEmpty() }
    // One more idle runs anything the last task posted back to the main thread.
    shadowOf(Looper.getMainLooper()).idle()
}
