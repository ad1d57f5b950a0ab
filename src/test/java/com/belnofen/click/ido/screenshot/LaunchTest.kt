/*
 * Checks the privacy consent on launch: the first launch shows the dialog, agreeing leads to
 * MainActivity and stores privacy state 1, and the second launch shows no dialog and goes straight
 * on. launch builds SplashActivity, lets the caller answer, runs ten seconds of looper time and
 * returns the class of the activity started.
 */
package com.belnofen.click.ido.screenshot

import android.os.Looper
import android.view.View
import app.bitmap.SettingsKeys
import com.belnofen.click.ido.screenshot.activity.MainActivity
import com.belnofen.click.ido.screenshot.activity.SplashActivity
import com.kmfengyejwlkj.hfglpapp.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LaunchTest {

    /** Launches the splash, runs the app's clock on, and returns the activity it went on to. */
    private fun launch(answer: (() -> Unit)? = null): String? {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        answer?.invoke()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        return shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.component?.className
    }

    @Test
    fun agreeingGoesToMainAndIsRememberedForTheNextLaunch() {
        val app = RuntimeEnvironment.getApplication()
        val first = launch {
            // Exactly one dialog must be showing, or single fails the test.
            val dialog = ShadowDialog.getShownDialogs().single { it.isShowing }
            dialog.findViewById<View>(R.id.user_privacy_ok).performClick()
        }
        assertEquals(MainActivity::class.java.name, first)
        // After agreeing, the stored privacy state reads 1.
        assertEquals(1, SettingsKeys.getPrivacyState(app))

        val second = launch()
        // The second launch shows no dialog, yet still reaches MainActivity within the ten
        // seconds.
        assertTrue(ShadowDialog.getShownDialogs().none { it.isShowing })
        assertEquals(MainActivity::class.java.name, second)
    }
}
