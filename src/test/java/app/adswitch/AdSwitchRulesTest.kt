/*
 * Checks the ad-switch rules under Robolectric: how saved switch data answers per action, how the
 * splash presenter's countdown and network walk end, and when a return from the background opens
 * the full-screen video. Each test writes switch JSON through the switch cache's saveRaw, then
 * moves the main looper's clock with idle so timed steps happen at exact points. Heard records the
 * presenter's callbacks in order, and startSplash builds a presenter in a bare activity. The
 * background test adds ShadowRemoteConfig, which makes every interval lookup read the entry saved
 * under BACK.
 */
package app.adswitch

import android.Manifest
import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.ProcessLifecycleOwner
import app.splash.AdListener
import app.splash.SplashAdRequest
import app.splash.SplashPresenter
import com.belnofen.click.ido.screenshot.MyApplication
import com.belnofen.click.ido.screenshot.activity.FullVideoActivity
import com.belnofen.click.ido.screenshot.activity.MainActivity
import com.belnofen.click.ido.screenshot.activity.SplashActivity
import com.belnofen.click.ido.screenshot.base.ProcessLifecycleObserver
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
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdSwitchRulesTest {

    /**
     * The background return asks the remote config under an action key the code hides. The test
     * does not obtain it: this shadow lets the real lookup answer from the test's entry under
     * [BACK] instead. Used with the observer's package instrumented, so its clock is the looper's.
     */
    @Implements(AdManager.RemoteConfig::class, isInAndroidSdk = false)
    class ShadowRemoteConfig {
        @RealObject
        private lateinit var real: AdManager.RemoteConfig

        @Implementation
        fun getRemoteConfigInt(context: Context, key: String): Int =
            reflector(Real::class.java, real).getRemoteConfigInt(context, BACK)

        @ForType(AdManager.RemoteConfig::class)
        interface Real {
            @Direct
            fun getRemoteConfigInt(context: Context, key: String): Int
        }

        companion object {
            const val BACK = "back"
        }
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * The AdManager singleton's switch cache, fetched on each use; saveRaw on it replaces the data
     * that every read below answers from.
     */
    private val cache get() = AdManager.getInstance().getSwitchCache()

    /**
     * One item of the data array, e.g. entry("a", true, 30, "z") gives
     * {"adIsOpen":true,"uadActionKey":"a","uadIntervalSeconds":30,"uadSdkSort":"z"}; a null sort
     * leaves the uadSdkSort field out entirely.
     */
    private fun entry(key: String, open: Boolean, interval: Int = 0, sort: String? = "x") =
        """{"adIsOpen":$open,"uadActionKey":"$key","uadIntervalSeconds":$interval""" +
            (if (sort == null) "" else ""","uadSdkSort":"$sort"""") + "}"

    /**
     * Wraps the items in the envelope the cache parses, with status 200; no items give an empty
     * data array.
     */
    private fun save(vararg entries: String) =
        cache.saveRaw(app, """{"data":[${entries.joinToString(",")}],"statusCode":200,"timeStamp":0}""")

    /**
     * Advances the main looper's clock by millis and runs every message due by then; idle(0) runs
     * only what is already due.
     */
    private fun idle(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun switchDataGivesEachActionItsOwnEntryAndDefaultsOtherwise() {
        // Two items share action "a": reads return the first one (open, interval 30), so the later
        // closed one with interval 9 is ignored.
        save(entry("a", true, 30, "z"), entry("b", false, 5), entry("a", false, 9), entry("c", true, sort = null))
        assertTrue(cache.isAdOpen(app, "a"))
        // Both sort strings used here, "z" and "x", read back as the single AdInfo.DEFAULT.
        assertArrayEquals(arrayOf(AdInfo.DEFAULT), cache.getSortTypes(app, "a"))
        // The interval lookup takes the action key and returns that item's uadIntervalSeconds.
        assertEquals(30, AdManager.getInstance().getConfig().getRemoteConfigInt(app, "a"))
        // A closed entry still has its order and interval.
        assertFalse(cache.isAdOpen(app, "b"))
        assertArrayEquals(arrayOf(AdInfo.DEFAULT), cache.getSortTypes(app, "b"))
        assertEquals(5, AdManager.getInstance().getConfig().getRemoteConfigInt(app, "b"))
        // An entry without an order has none; an unknown action has nothing.
        assertNull(cache.getSortTypes(app, "c"))
        // An action with no item reads as closed, with no order and an interval of 0.
        assertFalse(cache.isAdOpen(app, "d"))
        assertNull(cache.getSortTypes(app, "d"))
        assertEquals(0, AdManager.getInstance().getConfig().getRemoteConfigInt(app, "d"))

        // After unparsable JSON every read falls back to those defaults instead of keeping the
        // earlier data.
        cache.saveRaw(app, "{not json")
        assertFalse(cache.isAdOpen(app, "a"))
        assertNull(cache.getSortTypes(app, "a"))
        assertEquals(0, AdManager.getInstance().getConfig().getRemoteConfigInt(app, "a"))
        // What is saved next is read again, not the failed parse.
        save(entry("a", false))
        assertFalse(cache.isAdOpen(app, "a"))
        assertArrayEquals(arrayOf(AdInfo.DEFAULT), cache.getSortTypes(app, "a"))
    }

    @Test
    fun closedSplashEntryRunsTheSplashScreensOwnCountdown() {
        save(entry("splash", false))
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup()
        // A first launch shows the privacy dialog; the countdown only starts once Agree is
        // clicked.
        ShadowDialog.getShownDialogs().single { it.isShowing }.findViewById<View>(R.id.user_privacy_ok).performClick()
        // Between 1.5 s and 2.5 s after agreeing the splash goes on to MainActivity, and with the
        // splash entry closed the skip text is hidden.
        idle(1500)
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(View.GONE, splash.get().findViewById<View>(R.id.skipText).visibility)
        idle(1000)
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity?.component?.className)
    }

    /** Records what the presenter tells the splash screen. */
    private class Heard : AdListener {
        val events = ArrayList<String>()
        override fun onShow() { events += "show" }
        override fun onClick() { events += "click" }
        override fun onSuccess() { events += "success" }
        override fun onAdClosed() { events += "closed" }
        override fun onAdFailed() { events += "failed" }
    }

    /** Starts a splash presenter in a fresh screen and returns that screen's skip text. */
    private fun startSplash(heard: Heard, fallback: Boolean, seconds: Int, vararg networks: AdInfo): View {
        // A bare Activity hosts the container, so only the presenter's own behaviour is tested,
        // not SplashActivity's.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val container = FrameLayout(activity).also { activity.setContentView(it) }
        SplashPresenter(
            SplashAdRequest(activity).setCodeId("1").setTimeout(seconds).setListener(heard)
                .attachContainer(container).setFallback(fallback).setAdInfos(arrayOf(*networks))
        ).startSplash()
        return container.findViewById(R.id.skipText)
    }

    @Test
    fun countdownOnlyEndsOnceAfterItsSecondsOrAtTheSkipButton() {
        val counted = Heard()
        assertEquals(View.VISIBLE, startSplash(counted, true, 3).visibility)
        // Three seconds tick 3, 2, 1 a second apart; the end comes at the tick on 1.
        idle(1900)
        // At 1900 ms the tick on 1 is not due yet; 200 ms more passes 2000 ms and success arrives.
        assertEquals(emptyList<String>(), counted.events)
        idle(200)
        assertEquals(listOf("success"), counted.events)

        val skipped = Heard()
        // Clicking skip ends it at once; five more seconds bring no second success, so the
        // countdown's own end never fires after a skip.
        startSplash(skipped, true, 3).performClick()
        idle(5000)
        assertEquals(listOf("success"), skipped.events)

        // Under three seconds there is no skip button.
        val short = Heard()
        // At 2 seconds the skip text is GONE and the end comes with the tick on 1, one second in,
        // inside the 1100 ms run.
        assertEquals(View.GONE, startSplash(short, true, 2).visibility)
        idle(1100)
        assertEquals(listOf("success"), short.events)
    }

    @Test
    fun networkWalkTriesEveryNetworkAndFailsOnceWhenNoneFills() {
        val heard = Heard()
        // With fallback false and every network failing there is no countdown, only a failure
        // callback.
        startSplash(heard, false, 3, AdInfo.CSJ, AdInfo.GDT, AdInfo.GMS, AdInfo.KS, AdInfo.CSJ_MORE)
        // The networks answer through their stand-ins, on the main thread.
        assertEquals(emptyList<String>(), heard.events)
        // Nothing is heard before the looper runs; idle(0) delivers the posted answers without
        // moving the clock, and the whole walk reports a single failure.
        idle(0)
        assertEquals(listOf("failed"), heard.events)
        // Five more seconds add nothing: no countdown runs and no second failure arrives.
        idle(5000)
        assertEquals(listOf("failed"), heard.events)
    }

    @Test
    @Config(instrumentedPackages = ["app.adswitch", "com.belnofen.click.ido.screenshot.base"], shadows = [ShadowRemoteConfig::class])
    fun backgroundReturnStartsTheVideoOnlyPastTheIntervalWithPermissionOffTheWhiteList() {
        val owner = ProcessLifecycleOwner.get()
        // The observer is built directly on the application, so only the calls below drive it.
        val observer = ProcessLifecycleObserver(app as MyApplication)
        // The top activity "Top" is off the white list "Listed", so the list doesn't block the
        // video until "Top" is added to it.
        observer.setTopActivityName("Top")
        observer.setWhiteList(arrayOf("Listed"))
        // One trip to the background: stop, stay away for awayMillis of looper time, start again,
        // then report which activity, if any, was started. nextStartedActivity removes the intent
        // it returns, so each call sees only its own trip.
        fun back(awayMillis: Long): String? {
            observer.onStop(owner)
            idle(awayMillis)
            observer.onStart(owner)
            return shadowOf(app).nextStartedActivity?.component?.className
        }
        // An open entry with interval 2 under the key the shadow redirects every lookup to.
        save(entry(ShadowRemoteConfig.BACK, true, 2))
        // The cold start shows nothing.
        observer.onStart(owner)
        assertNull(shadowOf(app).nextStartedActivity)
        // Without READ_MEDIA_IMAGES granted nothing opens, even after 5 s away.
        assertNull(back(5000))
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // With interval 2, 2999 ms away is too short and 3000 ms is enough, so the threshold lies
        // at exactly 3000 ms.
        assertNull(back(2999))
        assertEquals(FullVideoActivity::class.java.name, back(3000))
        // Once the top activity is on the white list, even 5 s away opens nothing.
        observer.setWhiteList(arrayOf("Listed", "Top"))
        assertNull(back(5000))
        // Without an interval in the switch data the video stays off.
        observer.setWhiteList(arrayOf("Listed"))
        // save() with no items leaves no entry for the key, so the interval reads 0.
        save()
        assertNull(back(5000))
    }
}
