package com.belnofen.click.ido.screenshot.activity

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.bitmap.MediaFileUtils
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.kmfengyejwlkj.hfglpapp.R
import factory.GalleryViewModelFactory
import gallery.ImageListFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedLooper
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/**
 * The full-screen pager as the gallery grid opens it. Robolectric has no media scanner or media
 * provider: [Scanner] and [MediaStoreStandIn] play the system's, so share and the Android 11+
 * delete request run the whole way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [PagerJobsTest.Scanner::class])
class PagerJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vm = GalleryViewModelFactory.create(app)
    private val media = Robolectric.buildContentProvider(MediaStoreStandIn::class.java).create("media").get()

    /** The system's media provider as far as the app uses it: scan ids and delete requests. */
    class MediaStoreStandIn : ContentProvider() {
        val scanned = ArrayList<String>()
        val deleteRequests = ArrayList<String>()
        override fun call(method: String, arg: String?, extras: Bundle?): Bundle? = when (method) {
            "scan_file" -> Bundle().apply {
                if (arg !in scanned) scanned.add(arg!!)
                putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, scanned.indexOf(arg).toLong()))
            }
            "create_delete_request" -> Bundle().apply {
                val clip = extras!!.getParcelable<ClipData>("clip_data")!!
                for (i in 0 until clip.itemCount) deleteRequests.add(scanned[ContentUris.parseId(clip.getItemAt(i).uri).toInt()])
                putParcelable("result", PendingIntent.getActivity(context, 0, Intent(), PendingIntent.FLAG_IMMUTABLE))
            }
            else -> null
        }
        override fun onCreate() = true
        override fun query(u: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
    }

    /** The media scanner answers through the media provider, as the system's does. */
    @Implements(MediaScannerConnection::class)
    class Scanner {
        companion object {
            @JvmStatic
            @Implementation
            fun scanFile(context: Context, paths: Array<String>, types: Array<String>?, callback: MediaScannerConnection.OnScanCompletedListener?) {
                for (p in paths) callback?.onScanCompleted(p, MediaStore.scanFile(context.contentResolver, File(p)))
            }
        }
    }

    /** Screenshots of the given sizes, taken a minute apart about noon; the gallery lists the newest first. */
    private fun screenshots(vararg sizes: Pair<Int, Int>): List<String> = sizes.mapIndexed { i, (w, h) ->
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GRAY) }
        val f = File(MediaFileUtils.getRootDirPath(), "shot$i.jpg").apply { parentFile!!.mkdirs() }
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        f.setLastModified(1_700_049_600_000L + i * 60_000L)
        f.absolutePath
    }.reversed()

    private fun await(what: String, cond: () -> Boolean) {
        val looper = shadowOf(Looper.getMainLooper()) as ShadowPausedLooper
        val end = System.currentTimeMillis() + 20000
        looper.idle()
        while (!cond()) {
            check(System.currentTimeMillis() < end) { "timed out: $what" }
            looper.poll(50)
            looper.idle()
        }
    }

    private lateinit var host: FragmentActivity
    private lateinit var grid: RecyclerView
    private lateinit var gallery: GalleryActivity

    /** The gallery grid's image cells, in order. */
    private fun cells() = (0 until grid.childCount).map { grid.getChildAt(it) }.filterIsInstance<ImageView>()

    /** The gallery grid as the main screen shows it; the image at [index] is tapped. */
    private fun openFromGrid(index: Int) {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        host = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        host.supportFragmentManager.beginTransaction().add(android.R.id.content, ImageListFragment()).commitNow()
        grid = host.findViewById(R.id.image_recyclerView)
        await("grid") { cells().size == vm.images.value?.size }
        cells()[index].performClick()
        gallery = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private val pager get() = gallery.findViewById<ViewPager>(R.id.viewPager)
    private val title get() = gallery.findViewById<TextView>(R.id.gallery_title).text.toString()

    private fun shownPage() = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<SubsamplingScaleImageView>(R.id.photoView) }
        .single { it.getTag(R.id.gallery_index) == pager.currentItem }

    @Test
    fun tappedImageOpensFullScreenAtItsPlace() {
        screenshots(300 to 200, 200 to 300, 100 to 150)
        openFromGrid(1)
        assertEquals("2/3", title)
        val page = shownPage()
        await("decoded") { page.sWidth > 0 }
        assertEquals(200 to 300, page.sWidth to page.sHeight)
        assertEquals(pager.width to pager.height, page.width to page.height)
        pager.currentItem = 2
        assertEquals("3/3", title)
    }

    @Test
    fun shareSendsTheCurrentFile() {
        val paths = screenshots(300 to 200, 200 to 300)
        openFromGrid(1)
        gallery.findViewById<View>(R.id.gallery_share).performClick()
        var chooser: Intent? = null
        await("chooser") { chooser = shadowOf(app).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val sent = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals(paths[1], media.scanned[ContentUris.parseId(uri).toInt()])
    }

    @Test
    fun editOpensTheEditorOnTheCurrentFile() {
        screenshots(300 to 200, 200 to 300)
        openFromGrid(0)
        pager.currentItem = 1
        gallery.findViewById<View>(R.id.gallery_edit).performClick()
        val editor = Robolectric.buildActivity(EditImgActivity::class.java, shadowOf(gallery).nextStartedActivity).setup().get()
        val image = editor.findViewById<ImageView>(R.id.itemImageView)
        await("loaded") { image.drawable != null }
        assertEquals(300 to 200, image.drawable.intrinsicWidth to image.drawable.intrinsicHeight)
    }

    /** Delete, then the confirm dialog's answer, then (Android 11+) the system prompt's. */
    private fun delete(confirm: Boolean, systemAnswer: Int) {
        val requests = media.deleteRequests.size
        gallery.findViewById<View>(R.id.gallery_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.isdelete), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(if (confirm) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        if (!confirm) return assertEquals(requests, media.deleteRequests.size)
        val request = shadowOf(gallery).lastIntentSenderRequest
        shadowOf(gallery).callOnActivityResult(request.requestCode, systemAnswer, null)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun deleteRemovesTheCurrentFileOnlyWhenConfirmedAndLeavesWhenNoneIsLeft() {
        val paths = screenshots(300 to 200, 200 to 300)
        openFromGrid(1)
        delete(false, 0)
        delete(true, Activity.RESULT_CANCELED)
        assertEquals(listOf(paths[1]), media.deleteRequests)
        assertEquals("2/2", title)
        delete(true, Activity.RESULT_OK)
        assertEquals(listOf(paths[1], paths[1]), media.deleteRequests)
        assertEquals("1/1", title)
        assertEquals(1, pager.adapter!!.count)
        delete(true, Activity.RESULT_OK)
        assertEquals(paths[0], media.deleteRequests.last())
        assertEquals(app.getString(R.string.no_pic), ShadowToast.getTextOfLatestToast())
        assertTrue(gallery.isFinishing)
        assertEquals(0, grid.adapter!!.itemCount)
    }
}
