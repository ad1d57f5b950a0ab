/*
 * Runs whole app screens under Robolectric against saved switch data: the splash with and without
 * a splash entry, switch data read back by a new cache, the video shown on a return from the
 * background, and the gallery's ad slot. switchData writes switch JSON into the AdManager
 * singleton's cache; startApp launches the splash and agrees to privacy if asked; startToMain runs
 * the splash on and builds MainActivity from the intent it started. started() takes the next
 * started intent off the queue, so each assertion consumes what it reads.
 */
package com.belnofen.click.ido.screenshot

import android.Manifest
import android.content.ContentProvider
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.adswitch.AdInfo
import app.adswitch.AdManager
import app.adswitch.AdSwitchCache
import app.adswitch.AdSwitchRulesTest.ShadowRemoteConfig
import app.bitmap.MediaFileUtils
import com.belnofen.click.ido.screenshot.activity.FullVideoActivity
import com.belnofen.click.ido.screenshot.activity.MainActivity
import com.belnofen.click.ido.screenshot.activity.SplashActivity
import com.kmfengyejwlkj.hfglpapp.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdGlueJobsTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    private fun started() = shadowOf(app).nextStartedActivity

    /** Stores the switch data the ad switch serves, one entry per action (none: empty data). */
    private fun switchData(vararg entries: String) = AdManager.getInstance().getSwitchCache().saveRaw(
        app, """{"data":[${entries.joinToString(",")}],"statusCode":200,"timeStamp":0}"""
    )

    /**
     * Every item gets sort "x", which reads back as AdInfo.DEFAULT.
     */
    private fun entry(key: String, open: Boolean, interval: Int = 0) =
        """{"adIsOpen":$open,"uadActionKey":"$key","uadIntervalSeconds":$interval,"uadSdkSort":"x"}"""

    /** Starts the app at its splash; on the first launch the user agrees to the privacy dialog. */
    private fun startApp(): ActivityController<SplashActivity> {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Only a first launch shows the dialog; on later ones nothing is showing and the safe
        // calls click nothing.
        ShadowDialog.getShownDialogs().lastOrNull { it.isShowing }
            ?.findViewById<View>(R.id.user_privacy_ok)?.performClick()
        return splash
    }

    /** Starts the app through its splash to the main screen and returns that screen. */
    private fun startToMain(): ActivityController<MainActivity> {
        val splash = startApp()
        // Five seconds is past the three-second countdown that runs without a splash entry, and
        // the splash is destroyed before MainActivity is built from the intent it started.
        idle(5000)
        splash.pause().stop().destroy()
        return Robolectric.buildActivity(MainActivity::class.java, started()).setup()
    }

    @Test
    fun splashCountsDownWithoutSwitchDataAndTriesTheStoredNetworksWithIt() {
        // Empty data means no splash entry, so the countdown runs: at 1 s the skip text is visible
        // and nothing has started, at 3 s MainActivity starts.
        switchData()
        val first = startApp()
        idle(1000)
        assertEquals(View.VISIBLE, first.get().findViewById<View>(R.id.skipText).visibility)
        assertNull(started())
        idle(2000)
        assertEquals(MainActivity::class.java.name, started()?.component?.className)

        // The splash entry's network answers no fill; the splash goes on at once.
        switchData(entry("splash", true))
        // With the splash entry open its network is tried; on no fill MainActivity starts within a
        // second and the skip text stays GONE.
        val second = startApp()
        idle(1000)
        assertEquals(View.GONE, second.get().findViewById<View>(R.id.skipText).visibility)
        assertEquals(MainActivity::class.java.name, started()?.component?.className)
    }

    @Test
    fun switchDataSavedIsWhatTheAppReadsBackAfterARestart() {
        switchData(entry("splash", true, 7), entry("other", false))
        // A new cache is what the next process start has: it reads the stored data.
        val restarted = AdSwitchCache()
        assertTrue(restarted.isAdOpen(app, "splash"))
        assertFalse(restarted.isAdOpen(app, "other"))
        // The saved sort "x" reads back as DEFAULT from the stored data too.
        assertArrayEquals(arrayOf(AdInfo.DEFAULT), restarted.getSortTypes(app, "splash"))
        // The interval lookup goes through AdManager's config and reads the 7 saved for "splash".
        assertEquals(7, AdManager.getInstance().getConfig().getRemoteConfigInt(app, "splash"))
    }

    @Test
    @Config(instrumentedPackages = ["app.adswitch", "com.belnofen.click.ido.screenshot.base"], shadows = [ShadowRemoteConfig::class])
    fun backFromTheBackgroundPastTheIntervalShowsTheVideoWhichFinishesOnNoFill() {
        // The device creates the providers the manifest declares at the app's start; Robolectric does not.
        for (info in app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers!!) {
            // Each provider is created from its manifest info, which gives it its authority,
            // before the app first needs it.
            Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider::class.java)).create(info)
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // An open entry with interval 1 under the key ShadowRemoteConfig redirects every interval
        // lookup to.
        switchData(entry(ShadowRemoteConfig.BACK, true, 1))
        val main = startToMain()

        // Stopping and starting the activity drives the process lifecycle; 3 s away is well past
        // the 1 s interval.
        main.pause().stop()
        idle(3000)
        main.start().resume()
        val intent = started()
        assertEquals(FullVideoActivity::class.java.name, intent?.component?.className)
        val video = Robolectric.buildActivity(FullVideoActivity::class.java, intent).setup()
        // With no fill the video activity finishes during its own setup, before any further idle.
        assertTrue(video.get().isFinishing)
        video.pause().stop().destroy()
        // Nothing else opens: the main screen under it is where the user is again.
        assertNull(started())
        assertFalse(main.get().isFinishing)
    }

    @Test
    fun galleryAdSlotStaysHiddenOnNoFillAndTheGridShowsEveryScreenshot() {
        // Two 4×4 JPEGs in the root directory MediaFileUtils reports are the screenshots the grid
        // lists.
        val dir = File(MediaFileUtils.getRootDirPath()).apply { mkdirs() }
        for (name in listOf("a.jpg", "b.jpg")) {
            File(dir, name).outputStream().use { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        }
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        switchData()
        val main = startToMain()
        // A second of looper time lets the grid load before it is checked.
        idle(1000)
        val grid = main.get().findViewById<RecyclerView>(R.id.image_recyclerView)
        // Three items for two files: the first child holds the header_ad slot, kept GONE when the
        // ad doesn't fill, and both screenshots are laid out.
        assertEquals(3, grid.adapter!!.itemCount)
        assertEquals(View.GONE, grid.getChildAt(0).findViewById<View>(R.id.header_ad).visibility)
        assertEquals(3, grid.childCount)
    }
}
