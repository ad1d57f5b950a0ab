/*
 * Builds each activity the app asks for, in the order started, and steps the main looper in 40
 * short steps. Each step destroys activities that are finishing, starts every activity queued
 * since the last step, captures the newest live one, then clicks Agree on the privacy dialog if it
 * is showing, so the dialog is saved before it is answered. files maps each screen name to its
 * PNG, so a screen keeps the number it got when first seen and later captures overwrite that file.
 */
package com.belnofen.click.ido.screenshot

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.belnofen.click.ido.screenshot.activity.SplashActivity
import com.kmfengyejwlkj.hfglpapp.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * Starts the app the way a launcher tap does, on a Robolectric device: MyApplication from the
 * manifest, then SplashActivity. Runs the main looper forward, follows every activity the app
 * starts, and saves each screen that comes up (dialogs drawn over their activity) as a PNG under
 * target/launcher/, one file per screen in the order they came up, showing its latest state.
 * Asserts nothing. Run: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {
    /**
     * Cleared and recreated when the test class is built, so a run holds only its own screens.
     */
    private val out = File("target/launcher").apply { deleteRecursively(); mkdirs() }
    private val files = LinkedHashMap<String, File>()

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // The manifest must declare a launcher activity; otherwise !! fails the run here.
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controllers = ArrayList<ActivityController<out Activity>>()
        controllers.add(startActivity(launch))
        // ten seconds of the app's own time, in steps, following what it starts
        repeat(40) {
            // background work (image decoding) gets real time to post its results
            Thread.sleep(25)
            // Each step moves the looper clock 250 ms and runs whatever is due by then.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
            // filter makes a new list, so destroying controllers doesn't disturb the iteration;
            // activities already destroyed are skipped.
            for (c in controllers.filter { it.get().isFinishing && !it.get().isDestroyed }) {
                c.pause().stop().destroy()
            }
            var next = shadowOf(app).nextStartedActivity
            // Drains the started-activity queue; an activity started here idles the looper and may
            // queue more starts, which this loop also picks up.
            while (next != null) {
                controllers.add(startActivity(next))
                next = shadowOf(app).nextStartedActivity
            }
            // The newest controller not yet destroyed is taken as the screen on top.
            controllers.lastOrNull { !it.get().isDestroyed }?.let { capture(it.get()) }
            answerPrivacyDialog()
        }
    }

    private fun startActivity(intent: Intent): ActivityController<out Activity> {
        // The intent must name a component; the activity class is loaded by that name.
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        println("started: ${cls.name}")
        val controller = Robolectric.buildActivity(cls, intent).setup()
        // Runs what setup posted, so the first capture shows the screen after that work.
        shadowOf(Looper.getMainLooper()).idle()
        capture(controller.get())
        return controller
    }

    /**
     * The start waits for the consent answer on a first run; the launcher gives Agree, the answer
     * that goes on to the main screen, and nothing else.
     */
    private fun answerPrivacyDialog() {
        // Runs every step; once the user has agreed, no dialog matches and it returns at once.
        val dialog = shownDialogs().firstOrNull { dialogName(it) == "PrivacyDialog" } ?: return
        println("privacy dialog: Agree")
        dialog.findViewById<TextView>(R.id.user_privacy_ok).performClick()
        // Runs the click's posted work before the next step.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shownDialogs(): List<Dialog> = ShadowDialog.getShownDialogs().filter { it.isShowing }

    /** The app's dialogs are plain AlertDialogs; their layouts tell which is which. */
    private fun dialogName(dialog: Dialog): String = when {
        // privacy_body is tested before user_privacy_ok, so a dialog holding both is
        // PrivacyDialog; one with the OK button but no body is NoJoinDialog.
        dialog.findViewById<View>(R.id.privacy_body) != null -> "PrivacyDialog"
        dialog.findViewById<View>(R.id.user_privacy_ok) != null -> "NoJoinDialog"
        dialog.findViewById<View>(R.id.praise_ok) != null -> "PraiseDialog"
        else -> dialog.javaClass.simpleName
    }

    /** Saves the activity's window the first time it is seen, then with each new set of dialogs over it. */
    private fun capture(activity: Activity) {
        val decor = activity.window.decorView
        // A decor width of 0 means the window isn't laid out yet, and a zero-width bitmap can't be
        // created.
        if (decor.width == 0) return
        val bitmap = Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        decor.draw(canvas)
        save(bitmap, activity.javaClass.simpleName)
        val dialogs = shownDialogs()
        if (dialogs.isEmpty()) return
        for (dialog in dialogs) {
            val view = dialog.window!!.decorView
            // Each dialog darkens what is under it with another translucent black layer before it
            // is drawn centred over the activity.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0))
            canvas.save()
            canvas.translate((decor.width - view.width) / 2f, (decor.height - view.height) / 2f)
            view.draw(canvas)
            canvas.restore()
        }
        // Named after the activity and its dialogs in order, e.g. SplashActivity+PrivacyDialog.
        save(bitmap, activity.javaClass.simpleName + dialogs.joinToString("") { "+" + dialogName(it) })
    }

    /** One file per screen, numbered in the order the screens came up, showing its latest state. */
    private fun save(bitmap: Bitmap, screen: String) {
        val file = files.getOrPut(screen) {
            // The number is fixed on first sight: the third new screen becomes 03-<name>.png and
            // keeps that name for every later capture.
            File(out, "%02d-%s.png".format(files.size + 1, screen)).also { println("screen: ${it.path}") }
        }
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
