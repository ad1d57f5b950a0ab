/*
 * Drives the whole screenshot path on a Robolectric device. The capture service starts from the
 * main activity and shows its floating button and notification; a tap asks for consent through
 * GetMediaProjectionActivity. A frame is then drawn onto the service's ImageReader surface, and
 * the test waits until the popup opens and the JPEG is scanned. The helpers must run in order:
 * newService, a tap on the floating button, consent(), then capture(). Each capture expects
 * exactly one more scanned path, counted in scans. Settings for the overlay permission and
 * SettingsKeys decide whether the button, the notification's views, the sound and the vibration
 * appear.
 */
package com.belnofen.click.ido.screenshot.service

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PixelFormat
import android.media.Image
import android.media.ImageReader
import android.media.MediaActionSound
import android.media.projection.MediaProjectionManager
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
import android.widget.FrameLayout
import app.bitmap.MediaFileUtils
import app.bitmap.NotificationHelper
import app.bitmap.ScreenshotCapture
import app.bitmap.SettingsKeys
import com.belnofen.click.ido.screenshot.Projection
import com.belnofen.click.ido.screenshot.ProjectionCallbackChangeOff
import com.belnofen.click.ido.screenshot.activity.GetMediaProjectionActivity
import com.belnofen.click.ido.screenshot.activity.MainActivity
import com.belnofen.click.ido.screenshot.activity.ScreenshotPopupActivity
import com.belnofen.click.ido.screenshot.activity.SplashActivity
import com.belnofen.click.ido.screenshot.show
import com.belnofen.click.ido.screenshot.tap
import com.kmfengyejwlkj.hfglpapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaActionSound
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/**
 * The capture path on a Robolectric device: the service, its floating button and notification,
 * the consent, a frame drawn into the reader's surface, the saved JPEG and the popup.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class CaptureJobsTest {

    /**
     * The application whose shadow records started activities, services and granted permissions
     * for every helper below.
     */
    private val app = RuntimeEnvironment.getApplication()
    /**
     * Shadow of the system vibrator; its milliseconds field records the last vibration the service
     * asked for.
     */
    private val vibrator = shadowOf(app.getSystemService(Vibrator::class.java))
    /**
     * How many scanned paths capture() has seen so far. Saved paths accumulate within a test, so
     * the n-th capture waits for exactly n.
     */
    private var scans = 0
    private val main = shadowOf(Looper.getMainLooper())

    @get:Rule
    val compat = ProjectionCallbackChangeOff()

    /**
     * The floating button needs the overlay permission, so every test starts with it granted; one
     * test turns it off itself.
     */
    @Before
    fun setUp() = ShadowSettings.setCanDrawOverlays(true)

    /**
     * Polls done() until it holds or 20 seconds pass. Each round runs 50 ms of main-looper time,
     * then sleeps 5 ms so background threads can progress. A timeout throws, so a hung capture
     * fails the test instead of blocking it.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (System.currentTimeMillis() < end) {
            main.idleFor(Duration.ofMillis(50))
            if (done()) return
            Thread.sleep(5)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Creates the service without a start command; create() alone must add the floating button and
     * post the foreground notification.
     */
    private fun newService(): FloatButtonService = Robolectric.buildService(FloatButtonService::class.java).create().get()

    /** The floating button's window, if the service has added it. */
    private fun floatView(): ViewGroup? = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java))
        .views.lastOrNull { (it.layoutParams as WindowManager.LayoutParams).type == TYPE_APPLICATION_OVERLAY } as ViewGroup?

    private fun shots(): List<File> = File(MediaFileUtils.getRootDirPath()).listFiles()?.toList() ?: emptyList()

    /**
     * Answers the consent screen the service opened: grants the permissions it asks for, then
     * gives the capture consent with [projection] (or refuses it when null); returns the service
     * start the activity made, or null.
     */
    private fun consent(projection: Projection?): Intent? {
        // The floating button or a notification button has just asked for consent, so the next
        // started activity must be the consent screen.
        val ask = shadowOf(app).nextStartedActivity
        assertEquals(GetMediaProjectionActivity::class.java.name, ask.component?.className)
        val activity = Robolectric.buildActivity(GetMediaProjectionActivity::class.java, ask).setup().get()
        // A permission request is only answered if the activity made one; all of its permissions
        // are granted both in the shadow and through the result callback.
        shadowOf(activity).lastRequestedPermission?.let {
            shadowOf(app).grantPermissions(*it.requestedPermissions)
            val granted = IntArray(it.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED }
            activity.onRequestPermissionsResult(it.requestCode, it.requestedPermissions, granted)
        }
        val request = shadowOf(activity).nextStartedActivityForResult
        assertNotNull("consent asked", request)
        // Clears the consent screen's own start from the queue, so the next started activity read
        // later is the popup and nothing else.
        shadowOf(app).clearNextStartedActivities()
        val data = projection?.let { Intent().putExtra(MediaProjectionManager.EXTRA_MEDIA_PROJECTION, it.asBinder()) }
        // RESULT_OK with the projection's binder in EXTRA_MEDIA_PROJECTION stands for granted
        // consent. RESULT_CANCELED with no data stands for refusal, after which no service start
        // is expected.
        shadowOf(activity).receiveResult(request.intent, if (projection != null) Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
        assertTrue(activity.isFinishing)
        // The activity hands the consent to the service with startService; this returns that
        // intent, or null when it made none.
        return shadowOf(app).nextStartedService
    }

    /** The screen shows [frame] when the service's capture runs; returns the popup it opens. */
    private fun capture(service: FloatButtonService, start: Intent, frame: (Int, Int) -> Bitmap): Intent {
        // Delivers the consent intent to the same service instance; the service must then create
        // mImageReader, which is read by reflection.
        service.onStartCommand(start, 0, 1)
        val reader = ReflectionHelpers.getField<ImageReader?>(service, "mImageReader")
        assertNotNull("the service takes the consent and sets up the capture", reader)
        // Draws the frame at the reader's own size, so the service captures exactly that bitmap.
        reader.surface.show(frame(reader.width, reader.height))
        var popup: Intent? = null
        // The capture runs off the main thread, so the popup is polled for instead of read once.
        waitFor("the popup") { popup = shadowOf(app).nextStartedActivity; popup != null }
        assertEquals(ScreenshotPopupActivity::class.java.name, popup!!.component?.className)
        // Both writers of the app (ScreenshotCapture, ImageSaver) are done once the popup is open
        // and the file scanned.
        val scanned = ++scans
        waitFor("the scan") { ShadowMediaScannerConnection.getSavedPaths().size == scanned }
        return popup!!
    }

    /** Green left, magenta right: red equals blue in both, as the host may store pixels BGRA. */
    private fun halves(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        // Green is 0xFF00FF00 and magenta 0xFFFF00FF, so red and blue are both 0 or both 255, and
        // swapping them changes neither colour.
        eraseColor(Color.GREEN)
        Canvas(this).drawRect(w / 2f, 0f, w.toFloat(), h.toFloat(), Paint().apply { color = Color.MAGENTA })
    }

    private fun near(pixel: Int, color: Int) =
        listOf(Color::red, Color::green, Color::blue).all { Math.abs(it(pixel) - it(color)) < 40 }

    private fun assertShotOf(file: File) {
        val saved = BitmapFactory.decodeByteArray(file.readBytes(), 0, file.length().toInt())
        // Samples one pixel at a quarter of the width and one at three quarters, both at half
        // height, well away from the seam at half width.
        assertTrue(near(saved.getPixel(saved.width / 4, saved.height / 2), Color.GREEN))
        assertTrue(near(saved.getPixel(saved.width * 3 / 4, saved.height / 2), Color.MAGENTA))
    }

    /**
     * The main activity starts the service, which posts an ongoing foreground notification on a
     * channel that exists and adds the floating button. The notification's screenshot and
     * long-screenshot buttons lead to consent, and its home button opens SplashActivity.
     */
    @Test
    fun appStartRunsTheServiceWithItsNotificationAndFloatingButton() {
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val start = shadowOf(app).nextStartedService
        assertEquals(FloatButtonService::class.java.name, start.component?.className)
        val service = Robolectric.buildService(FloatButtonService::class.java, start).create().get()

        val notification = shadowOf(service).lastForegroundNotification
        assertTrue(notification.flags and Notification.FLAG_ONGOING_EVENT != 0)
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(notification.channelId))
        assertNotNull(floatView())

        // The capture buttons reach the service, which asks for consent; home opens the app.
        shadowOf(app).clearNextStartedActivities()
        // Inflates the notification's RemoteViews into real views so their click handlers can be
        // fired.
        val buttons = notification.contentView.apply(app, FrameLayout(app))
        fun click(id: Int): String? {
            buttons.findViewById<View>(id).performClick()
            // Each click is given 600 ms of main-looper time before the started activity is read.
            main.idleFor(Duration.ofMillis(600))
            return shadowOf(app).nextStartedActivity?.component?.className
        }
        assertEquals(GetMediaProjectionActivity::class.java.name, click(R.id.notification_screenshot))
        assertEquals(GetMediaProjectionActivity::class.java.name, click(R.id.notification_long_screenshot))
        assertEquals(SplashActivity::class.java.name, click(R.id.notification_home_img))
    }

    /**
     * One floating-button shot saves a single JPEG of the drawn halves, scans it and passes its
     * path to the popup. It plays the shutter once, does not vibrate and stops the projection.
     * That popup stays open because it has its bitmap.
     */
    @Test
    fun floatingButtonShotSavesTheFrameAndOpensThePopup() {
        val service = newService()
        // The floating button's first child is the view that takes the tap.
        floatView()!!.getChildAt(0).tap()
        main.idle()
        val projection = Projection()
        val popup = capture(service, consent(projection)!!, ::halves)
        val file = shots().single()
        assertShotOf(file)
        assertTrue(popup.extras!!.keySet().any { popup.extras!!.get(it) == file.path })
        assertEquals(file.path, ShadowMediaScannerConnection.getSavedPaths().single())
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))
        assertEquals(0L, vibrator.milliseconds)
        assertTrue(projection.stopped)
        assertFalse(Robolectric.buildActivity(ScreenshotPopupActivity::class.java, popup).setup().get().isFinishing)
    }

    @Test
    fun nextShotTakesANewConsentAfterTheUsedTokenFailsAndSavesItsOwnFile() {
        val service = newService()
        floatView()!!.getChildAt(0).tap()
        main.idle()
        capture(service, consent(Projection())!!, ::halves)
        SettingsKeys.setFirstOffByDefault(app, true)
        SettingsKeys.setThirdOnByDefault(app, false)
        // The first token's projection cannot start again: the service must ask anew and take
        // the new token.
        floatView()!!.getChildAt(0).tap()
        main.idle()
        capture(service, consent(Projection())!!, ::halves)
        // Each capture writes its own file, so two shots leave two decodable JPEGs of the halves.
        assertEquals(2, shots().size)
        shots().forEach(::assertShotOf)
        assertEquals(50L, vibrator.milliseconds)
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK))
    }

    @Test
    fun refusedConsentEndsWithoutAFile() {
        newService()
        floatView()!!.getChildAt(0).tap()
        main.idle()
        assertNull(consent(null))
        main.idleFor(Duration.ofSeconds(2))
        assertTrue(shots().isEmpty())
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun floatingButtonNeedsItsSettingAndTheOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(false)
        newService()
        assertNull(floatView())
        assertEquals(app.getString(R.string.no_window), ShadowToast.getTextOfLatestToast())
        ShadowSettings.setCanDrawOverlays(true)
        SettingsKeys.setFirstOnByDefault(app, false)
        newService()
        assertNull(floatView())
        assertEquals(1, ShadowToast.shownToastCount())
    }

    @Test
    fun channelExistsWithTheNotificationSettingOffAndTheReceiverTakesTypes0To4() {
        SettingsKeys.setSecondOnByDefault(app, false)
        val service = newService()
        val notifications = app.getSystemService(NotificationManager::class.java)
        val notification = shadowOf(service).lastForegroundNotification
        assertNotNull(notifications.getNotificationChannel(notification.channelId))
        assertNull(notification.contentView)

        fun send(type: Int): Intent? {
            app.sendBroadcast(NotificationHelper.commandIntent(app, type))
            // The broadcast and what it triggers both run on the main looper, so 600 ms of looper
            // time is given before reading.
            main.idleFor(Duration.ofMillis(600))
            return shadowOf(app).nextStartedActivity
        }
        fun longMode(ask: Intent?): Boolean {
            assertEquals(GetMediaProjectionActivity::class.java.name, ask?.component?.className)
            // Looks for any true boolean extra; a non-boolean value reads as false, so only a
            // boolean set to true counts as long mode.
            return ask!!.extras!!.keySet().any { ask.extras!!.getBoolean(it) }
        }
        send(1)
        assertNull(floatView())
        send(0)
        assertNotNull(floatView())
        SettingsKeys.setSecondOnByDefault(app, true)
        send(3)
        assertNotNull(shadowOf(notifications).getNotification(NotificationHelper.getNotificationId()).contentView)
        assertFalse(longMode(send(2)))
        assertTrue(longMode(send(4)))
    }

    /** A reader whose frame arrives only on the capture's fourth try. */
    @Implements(ImageReader::class)
    class LateFrame {
        @Implementation
        fun acquireLatestImage(): Image? = if (++tries < 4) null else frame

        companion object {
            /**
             * The counters live in the companion, so they are shared across instances and reset at
             * the start of the test.
             */
            var tries = 0
            var closed = false
            /**
             * Reports RGBA_8888 at 1 by 1 with no planes; close() only records that it was called.
             */
            val frame = object : Image() {
                override fun getFormat() = PixelFormat.RGBA_8888
                override fun getWidth() = 1
                override fun getHeight() = 1
                override fun getTimestamp() = 0L
                override fun getTransform() = 0
                override fun getScalingMode() = 0
                override fun getPlanes() = emptyArray<Plane>()
                override fun close() { closed = true }
            }
        }
    }

    @Test
    @Config(shadows = [LateFrame::class])
    fun anImageTheCaptureGivesUpOnIsClosed() {
        // Reset first, because the companion's fields keep their values between runs.
        LateFrame.tries = 0
        LateFrame.closed = false
        var failed = false
        ScreenshotCapture().apply {
            // The reader is one pixel in RGBA_8888, matching the frame the shadow returns.
            init(app, ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 1), object : ScreenshotCapture.ScreenshotListener {
                override fun onScreenshotFinish(bitmap: Bitmap, bitmapPath: String) {}
                override fun onLongScreenshotFinish(bitmap: Bitmap) {}
                override fun onScreenshotSaveFinish(path: String) {}
                override fun onError() { failed = true }
            })
        }.capture(false)
        assertTrue(failed)
        assertEquals(4, LateFrame.tries)
        assertTrue(LateFrame.closed)
    }
}
