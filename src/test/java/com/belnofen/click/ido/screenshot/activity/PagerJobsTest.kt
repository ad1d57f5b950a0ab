/*
 * Opens the full-screen pager from the real gallery grid fragment, hosted in a bare
 * FragmentActivity, and checks paging, share, edit and delete on files written into the media
 * root. screenshots() writes JPEGs with rising modification times and returns their paths newest
 * first, the order the grid and pager use, so paths[i] is the i-th grid cell. The `media` object
 * records delete requests, and uriOf gives the content URI the app is expected to use for a path.
 * A delete passes through the app's confirm dialog and then the system prompt, whose answer is
 * delivered by hand as an activity result.
 */
package com.belnofen.click.ido.screenshot.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.bitmap.MediaFileUtils
import com.belnofen.click.ido.screenshot.MediaScanner
import com.belnofen.click.ido.screenshot.MediaStoreStandIn
import com.belnofen.click.ido.screenshot.MediaStoreStandIn.Companion.uriOf
import com.belnofen.click.ido.screenshot.alike
import com.belnofen.click.ido.screenshot.await
import com.belnofen.click.ido.screenshot.drawn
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream

/**
 * The full-screen pager as the gallery grid opens it. Robolectric has no media scanner or media
 * provider: [MediaScanner] and [MediaStoreStandIn] play the system's, so share and the Android 11+
 * delete request run the whole way.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MediaScanner::class])
class PagerJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    private val vm = GalleryViewModelFactory.create(app)
    /**
     * Installed for each test instance, so the recorded deleteRequests start empty.
     */
    private val media = MediaStoreStandIn.install()

    private val colours = listOf(Color.RED, Color.GREEN, Color.BLUE)

    /**
     * Screenshots of the given sizes, the i-th in colours[i], taken a minute apart about noon; the
     * gallery lists the newest first.
     */
    private fun screenshots(vararg sizes: Pair<Int, Int>): List<String> = sizes.mapIndexed { i, (w, h) ->
        val bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply { eraseColor(colours[i]) }
        val f = File(MediaFileUtils.getRootDirPath(), "shot$i.jpg").apply { parentFile!!.mkdirs() }
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // A fixed base time plus i minutes makes each later shot newer. reversed() then puts the
        // last one made first: three sizes return [shot2, shot1, shot0].
        f.setLastModified(1_700_049_600_000L + i * 60_000L)
        f.absolutePath
    }.reversed()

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
        // Waits until the grid has laid out one cell per image in the view model.
        await("grid") { cells().size == vm.images.value?.size }
        cells()[index].performClick()
        gallery = Robolectric.buildActivity(GalleryActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    private val pager get() = gallery.findViewById<ViewPager>(R.id.viewPager)
    private val title get() = gallery.findViewById<TextView>(R.id.gallery_title).text.toString()

    /**
     * The pager keeps neighbouring pages as children. The shown one is the page whose
     * gallery_index tag equals currentItem.
     */
    private fun shownPage() = (0 until pager.childCount).map { pager.getChildAt(it).findViewById<SubsamplingScaleImageView>(R.id.photoView) }
        .single { it.getTag(R.id.gallery_index) == pager.currentItem }

    /** The colour drawn at the shown page's middle, once it has drawn its picture (drawing starts its load). */
    private fun shownColour(): Int {
        val page = shownPage()
        // Retried until isReady, calling drawn() each time.
        await("shown") { page.drawn(); page.isReady }
        return page.drawn().let { it.getPixel(it.width / 2, it.height / 2) }
    }

    @Test
    fun tappedImageOpensFullScreenAtItsPlace() {
        screenshots(300 to 200, 200 to 300, 100 to 150)
        openFromGrid(1)
        // The paths are [shot2 100x150, shot1 200x300, shot0 300x200]. Cell 1 is shot1, green and
        // 200x300, shown as "2/3".
        assertEquals("2/3", title)
        val page = shownPage()
        await("decoded") { page.sWidth > 0 }
        assertEquals(200 to 300, page.sWidth to page.sHeight)
        assertEquals(pager.width to pager.height, page.width to page.height)
        assertTrue(alike(colours[1], shownColour()))
        pager.currentItem = 2
        assertEquals("3/3", title)
        // Page 2 is shot0, the red 300x200 picture.
        assertTrue(alike(colours[0], shownColour()))
    }

    @Test
    fun shareSendsTheCurrentFile() {
        val paths = screenshots(300 to 200, 200 to 300)
        openFromGrid(1)
        gallery.findViewById<View>(R.id.gallery_share).performClick()
        var chooser: Intent? = null
        // The chooser starts asynchronously, so the test polls until an activity has been
        // recorded.
        await("chooser") { chooser = shadowOf(app).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        val sent = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, sent.action)
        val uri = sent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared stream is the content URI of the current file, shot0 at paths[1].
        assertEquals(uriOf(paths[1]), uri)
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
        // Opening cell 0 (shot1) and paging to 1 puts shot0 on screen, and the editor shows its
        // 300x200 picture.
        assertEquals(300 to 200, image.drawable.intrinsicWidth to image.drawable.intrinsicHeight)
    }

    /** Delete, then the confirm dialog's answer, then (Android 11+) the system prompt's. */
    private fun delete(confirm: Boolean, systemAnswer: Int) {
        // The request count before the click shows whether this call added one.
        val requests = media.deleteRequests.size
        gallery.findViewById<View>(R.id.gallery_delete).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(app.getString(R.string.isdelete), dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(if (confirm) AlertDialog.BUTTON_POSITIVE else AlertDialog.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // On "no" nothing is asked of the system.
        if (!confirm) return assertEquals(requests, media.deleteRequests.size)
        // On "yes" the app launches an intent sender; its answer comes back through
        // onActivityResult with the sender's request code.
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
        // A cancelled system prompt still records the request, but the file stays in the pager.
        assertEquals(listOf(uriOf(paths[1])), media.deleteRequests)
        assertEquals("2/2", title)
        delete(true, Activity.RESULT_OK)
        assertEquals(listOf(uriOf(paths[1]), uriOf(paths[1])), media.deleteRequests)
        // An accepted request removes the page, leaving shot1 alone.
        assertEquals("1/1", title)
        assertEquals(1, pager.adapter!!.count)
        delete(true, Activity.RESULT_OK)
        assertEquals(uriOf(paths[0]), media.deleteRequests.last())
        assertEquals(app.getString(R.string.no_pic), ShadowToast.getTextOfLatestToast())
        assertTrue(gallery.isFinishing)
        // Deleting the last file shows no_pic, finishes the pager and empties the grid, headers
        // included.
        assertEquals(0, grid.adapter!!.itemCount)
    }
}
