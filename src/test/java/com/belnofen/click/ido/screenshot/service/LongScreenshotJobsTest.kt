/*
 * Runs the long screenshot flow end to end on a 120 by 160 pixel screen. startLong() presses the
 * floating long button and answers the one-time guide and the consent with a reusable projection.
 * It then moves the service's one-pixel touch window below a 24-row status bar. shoot() draws a
 * frame onto the virtual display and touches outside the window to capture it. The done button
 * stitches the captured frames into one JPEG and opens LongScreenShotPreActivity, whose share,
 * edit, delete and OK actions are checked. frame() builds the screens from a fixed gray header and
 * a gray page whose rows are all distinct, so the stitched result can be checked pixel by pixel.
 */
package com.belnofen.click.ido.screenshot.service

import android.app.Activity
import android.content.ContentUris
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.Image
import android.media.ImageReader
import android.media.projection.MediaProjectionManager
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import app.bitmap.MediaFileUtils
import app.bitmap.OverlapStitcher
import com.belnofen.click.ido.screenshot.MediaScanner
import com.belnofen.click.ido.screenshot.MediaStoreStandIn
import com.belnofen.click.ido.screenshot.MediaStoreStandIn.Companion.idOf
import com.belnofen.click.ido.screenshot.MediaStoreStandIn.Companion.uriOf
import com.belnofen.click.ido.screenshot.Projection
import com.belnofen.click.ido.screenshot.alike
import com.belnofen.click.ido.screenshot.await
import com.belnofen.click.ido.screenshot.awaitTasks
import com.belnofen.click.ido.screenshot.drawn
import com.belnofen.click.ido.screenshot.ProjectionCallbackChangeOff
import com.belnofen.click.ido.screenshot.activity.EditImgActivity
import com.belnofen.click.ido.screenshot.activity.GetMediaProjectionActivity
import com.belnofen.click.ido.screenshot.activity.LongScreenShotPreActivity
import com.belnofen.click.ido.screenshot.show
import com.belnofen.click.ido.screenshot.tap
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView
import com.kmfengyejwlkj.hfglpapp.R
import factory.GalleryViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import java.io.File

/**
 * Long screenshot, from the floating button to the stitched preview. The screen is Robolectric's:
 * MediaProjectionManager, the virtual display and the ImageReader are its own; a frame is handed in
 * by drawing a bitmap onto the virtual display's surface, which the service's ImageReader reads.
 * The media store is a small provider, as a device's would answer scans and delete requests.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w120dp-h160dp-mdpi", shadows = [MediaScanner::class])
class LongScreenshotJobsTest {
    /**
     * The same window manager the service adds its overlays to; its shadow lists the windows
     * searched by windows().
     */
    private val app = RuntimeEnvironment.getApplication()
    private val wm = app.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    /**
     * Created in setUp but started only with the consent intent in startLong; tests reach the
     * running service through get().
     */
    private lateinit var service: ServiceController<FloatButtonService>
    private lateinit var media: MediaStoreStandIn
    /**
     * Counts the guide dialogs startLong answered; it stays 1 across later sessions when the guide
     * is shown only once.
     */
    private var guides = 0

    @get:Rule
    val compat = ProjectionCallbackChangeOff()

    @Before
    fun setUp() {
        ShadowSettings.setCanDrawOverlays(true)
        // Grants every permission the app declares, so the consent screen never stops to ask for
        // one.
        val info = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS)
        shadowOf(app).grantPermissions(*info.requestedPermissions!!)
        // Installed before the service is created, so every scan and delete request of this test
        // is recorded in media.
        media = MediaStoreStandIn.install()
        service = Robolectric.buildService(FloatButtonService::class.java).create()
    }

    @Test
    fun touchesCaptureFramesCancelDropsTheSessionAndDoneOpensThePreview() {
        startLong()
        assertEquals(1, guides)
        shoot(frame(0))
        click(R.string.float_cancel)
        assertNull(touchWindow())
        assertNull(shadowOf(app).nextStartedActivity)

        startLong()
        shoot(frame(0))
        click(R.string.float_done)
        assertEquals(app.getString(R.string.long_screenshot_size_error), ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedActivity)

        startLong()
        // The projection is reusable, so this session starts without a new guide and guides is
        // still 1.
        assertEquals(1, guides)
        val frames = listOf(frame(0), frame(SHIFT))
        frames.forEach { shoot(it) }
        click(R.string.float_done)
        settle()
        val preview = shadowOf(app).nextStartedActivity
        assertEquals(LongScreenShotPreActivity::class.java.name, preview.component!!.className)
        assertEquals(listOf(HEADER), preview.extras!!.keySet().map { preview.extras!!.get(it) })
        assertNull(touchWindow())
        // The preview's frames are handed over through the shared view model, in the order they
        // were shot.
        val handed = GalleryViewModelFactory.create(app).getBitmapList().value!!
        assertEquals(2, handed.size)
        handed.forEachIndexed { i, bitmap -> assertTrue(bitmap.sameAs(frames[i])) }
        // A new session must not empty the list the preview was already given.
        startLong()
        assertEquals(2, handed.size)
    }

    @Test
    fun theFramesAreStitchedIntoOneJpegThatIsShownSharedEditedAndDeleted() {
        startLong()
        listOf(frame(0), frame(SHIFT)).forEach { shoot(it) }
        click(R.string.float_done)
        val intent = shadowOf(app).nextStartedActivity
        val first = preview(intent)
        val jpeg = File(MediaFileUtils.getSaveDir()).listFiles()!!.single()
        val stitched = jpeg.readBytes().let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        assertEquals(W, stitched.width)
        // The frames overlap by H - SHIFT = 110 rows: the 24-row header plus 86 page rows. So 2 *
        // 160 - 110 = 210, which is the header's 24 rows plus page rows 0 to 185.
        assertEquals(2 * H - (H - SHIFT), stitched.height)
        for (y in 0 until stitched.height) for (x in 0 until W step 3) {
            val want = if (y < HEADER) header(x, y) else page(x, y - HEADER)
            // Every pixel is gray, so the blue byte alone carries the shade; a tolerance of 8
            // absorbs JPEG loss.
            assertTrue("($x, $y)", Math.abs((stitched.getPixel(x, y) and 255) - (want and 255)) < 8)
        }
        // The stitcher must have found that the first 24 rows repeat in every frame.
        assertEquals(HEADER, OverlapStitcher.minRow)
        assertTrue(jpeg.path in media.scanned)
        val shown = first.findViewById<SubsamplingScaleImageView>(R.id.long_pre_photoView)
        // Drawing is requested on each poll, since the view becomes ready only after its tiles are
        // decoded and drawn.
        await("shown") { shown.drawn(); shown.isReady }
        assertEquals(stitched.height, shown.sHeight)
        val drawn = shown.drawn()
        var compared = 0
        // the page is drawn scaled down: each drawn pixel takes the shade of a stitched pixel near its place
        for (x in 0 until shown.width step 2) for (y in 0 until shown.height step 2) {
            val at = shown.viewToSourceCoord(x.toFloat(), y.toFloat())!!
            val (sx, sy) = at.x.toInt() to at.y.toInt()
            // Skips points within 5 pixels of the sides, the header and the bottom, so the 11 by
            // 11 neighbourhood stays inside the page.
            if (sx !in 5 until W - 5 || sy !in HEADER + 5 until stitched.height - 5) continue
            val near = (-5..5).flatMap { dx -> (-5..5).map { dy -> stitched.getPixel(sx + dx, sy + dy) and 255 } }
            // Where the neighbourhood's shades span more than 100 the scaled pixel may blend
            // across an edge, so that point is not checked.
            if (near.max() - near.min() > 100) continue
            assertTrue("drawn ($x, $y)", (drawn.getPixel(x, y) and 255) in near.min() - 8..near.max() + 8)
            compared++
        }
        // Ensures that enough of the view was compared, not just a few points that passed the
        // filters.
        assertTrue(compared > 20)

        first.findViewById<View>(R.id.long_share).performClick()
        settle()
        val chooser = shadowOf(first).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.action)
        val shared = chooser.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.extras!!
        assertTrue(uriOf(jpeg.path) in shared.keySet().map { shared.get(it) })

        first.findViewById<View>(R.id.long_edit).performClick()
        val edit = shadowOf(app).nextStartedActivity
        assertEquals(EditImgActivity::class.java.name, edit.component!!.className)
        assertTrue(jpeg.path in edit.extras!!.keySet().map { edit.extras!!.get(it) })
        assertTrue(first.isFinishing)

        // the service hands new frames over; this preview's picture is deleted, asking first
        GalleryViewModelFactory.create(app).getBitmapList().value = arrayListOf(frame(0), frame(SHIFT))
        val second = preview(intent)
        val other = File(MediaFileUtils.getSaveDir()).listFiles()!!.single { it != jpeg }
        second.findViewById<View>(R.id.long_delete).performClick()
        val ask = ShadowDialog.getLatestDialog() as AlertDialog
        // Delete must first show a dialog and send nothing to the media store before it is
        // confirmed.
        assertTrue(ask.isShowing && media.deleteRequests.isEmpty())
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        settle()
        // The request carries the content URI built from the media store id of the second JPEG,
        // not a file URI.
        assertEquals(listOf(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, idOf(other.path))),
            media.deleteRequests)
        // Answers the media store's IntentSender request as granted, which makes the preview toast
        // delete_ok and finish.
        shadowOf(second).callOnActivityResult(shadowOf(second).lastIntentSenderRequest.requestCode, Activity.RESULT_OK, null)
        assertEquals(app.getString(R.string.delete_ok), ShadowToast.getTextOfLatestToast())
        assertTrue(second.isFinishing)

        val third = preview(intent)
        // The OK button just closes the preview.
        third.findViewById<View>(R.id.long_pre_ok).performClick()
        assertTrue(third.isFinishing)
    }

    /** A screen that shows no new frame: the reader has nothing to give. */
    @Implements(ImageReader::class)
    class NoNewFrame {
        /**
         * Every capture attempt gets no image.
         */
        @Implementation
        fun acquireLatestImage(): Image? = null
    }

    @Test
    @Config(shadows = [NoNewFrame::class])
    fun aFailedCaptureEndsTheSessionAndBringsTheButtonBack() {
        startLong()
        touch()
        assertEquals(app.getString(R.string.screenshot_failed), ShadowToast.getTextOfLatestToast())
        assertNull(touchWindow())
        assertTrue(button(R.string.float_long).isShown)
    }

    // --- the device ---

    /** Starts long mode from the floating button, answering the guide and consent when asked. */
    private fun startLong() {
        // Consent is asked only when the service has no projection yet; later sessions go straight
        // to the touch window.
        click(R.string.float_long)
        settle()
        val asked = shadowOf(app).nextStartedActivity
        if (asked != null) {
            assertEquals(GetMediaProjectionActivity::class.java.name, asked.component!!.className)
            val consent = Robolectric.buildActivity(GetMediaProjectionActivity::class.java, asked).setup().get()
            (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing }?.let {
                guides++
                it.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
                settle()
            }
            // Projection(reusable = true) can be started again, so later sessions on this service
            // need no new consent.
            shadowOf(consent).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK,
                Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, Projection(reusable = true).asBinder()))
            // The consent screen hands its result to the service through startService; that intent
            // is delivered to the same controller.
            service.withIntent(shadowOf(app).nextStartedService).startCommand(0, 1)
            settle()
        }
        // the system lays the touch window out below the status bar
        val touch = touchWindow()!!
        (touch.layoutParams as WindowManager.LayoutParams).y = HEADER
        wm.updateViewLayout(touch, touch.layoutParams)
        settle()
    }

    private fun preview(intent: Intent): Activity {
        // setup() runs the preview's lifecycle; settle() then lets its stitching and scanning
        // finish.
        val activity = Robolectric.buildActivity(LongScreenShotPreActivity::class.java, intent).setup().get()
        settle()
        return activity
    }

    /** Puts [bitmap] on the screen and touches it: the service captures one frame. */
    private fun shoot(bitmap: Bitmap) {
        // The service's virtual display is read by reflection; drawing on its surface is what the
        // service's ImageReader receives as the screen.
        val display = ReflectionHelpers.getField<android.hardware.display.VirtualDisplay>(service.get(), "mVirtualDisplay")
        display.surface!!.show(bitmap)
        touch()
    }

    private fun touch() {
        val now = SystemClock.uptimeMillis()
        // ACTION_OUTSIDE at (5, 5) is a touch anywhere else on the screen; the one-pixel window
        // receives it as an outside touch, and the service captures a frame on it.
        touchWindow()!!.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_OUTSIDE, 5f, 5f, 0))
        settle()
    }

    private fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(wm).views

    /**
     * The touch window is the only window laid out 1 by 1; null when no session is running.
     */
    private fun touchWindow(): View? = windows().singleOrNull { it.layoutParams.width == 1 && it.layoutParams.height == 1 }

    /** Presses the overlay button showing [text]. */
    private fun click(text: Int) {
        button(text).tap()
        settle()
    }

    /** The overlay button showing [text]. */
    private fun button(text: Int) = windows().filterIsInstance<ViewGroup>().flatMap { g -> (0 until g.childCount).map(g::getChildAt) }
        .filterIsInstance<TextView>().single { it.text == app.getString(text) }

    /** Runs the main looper while background work (frame copies, stitching, scans) finishes. */
    private fun settle() {
        // Forty rounds of a 10 ms sleep and 100 ms of looper time give background work at least
        // 400 ms of wall time and 4 s of looper time.
        repeat(40) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
        // Waits for the queued background tasks after the looper rounds.
        awaitTasks()
    }

    /**
     * A screen of the tall page: a fixed status bar of [HEADER] rows, then the page from row
     * [scroll]. Gray, so no channel order or chroma loss matters; no two page rows alike.
     */
    private fun frame(scroll: Int): Bitmap {
        // W by H matches the w120dp-h160dp mdpi screen, where a dp is one pixel.
        val bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888)
        for (y in 0 until H) for (x in 0 until W) {
            // The header ignores scroll, so it is the same in every frame. A page pixel at screen
            // row y shows page row scroll + y - 24: with scroll 50, screen row 24 shows page row
            // 50.
            bitmap.setPixel(x, y, if (y < HEADER) header(x, y) else page(x, scroll + y - HEADER))
        }
        return bitmap
    }

    /**
     * Depends on both x and y, so the header has no two identical rows to mislead the stitcher.
     */
    private fun header(x: Int, y: Int) = gray(x * 11 + y * 7 + 128)

    /**
     * 3 * row taken mod 256 differs for rows 0 to 255, because 3 and 256 share no factor, so no
     * two page rows up to 185 are alike. For example, page(0, 10) is 30.
     */
    private fun page(x: Int, row: Int) = gray(x * 5 + row * 3)

    /**
     * Uses the low byte as red, green and blue with full alpha; for example, 45 gives 0xFF2D2D2D.
     */
    private fun gray(v: Int) = (v and 255).let { 0xFF000000.toInt() or (it shl 16) or (it shl 8) or it }

    companion object {
        const val W = 120
        const val H = 160
        const val HEADER = 24
        /**
         * Scroll between the two frames; with a 136-row page area the frames share 86 page rows.
         */
        const val SHIFT = 50
    }
}
