/*
 * Drives the app's home flow from the splash screen through MainActivity. It covers tab switching,
 * the media-permission row, the gallery grid grouped under day headers, the settings switches and
 * their broadcasts to the capture service, and the daily praise prompt. Every test starts with
 * launchMain. shot() writes real JPEGs whose modification times set where they fall in the grid.
 * Dialogs are found through ShadowDialog, and the count of dialogs shown before an action is kept
 * so only new prompts are counted. Stored settings are read back through SettingsKeys and compared
 * with what the screen shows.
 */
package com.belnofen.click.ido.screenshot.activity

import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.bitmap.MediaFileUtils
import app.bitmap.NotificationHelper
import app.bitmap.SettingsKeys
import app.gallery.ImageAdapter
import com.belnofen.click.ido.screenshot.service.FloatButtonService
import com.flyco.tablayout.CommonTabLayout
import com.kmfengyejwlkj.hfglpapp.R
import com.zenvivel.dtcommon.privacy.AgreementActivity
import com.zenvivel.dtcommon.privacy.PrivacyPolicyActivity
import factory.GalleryViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeJobsTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Advances main-looper time by the given seconds (default 1), running any posts due by then.
     */
    private fun idle(seconds: Long = 1) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** From the launcher: the splash (agreeing on a first run), then the main screen it starts. */
    private fun launchMain(): MainActivity {
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // On a first run the splash shows the agreement dialog; its user_privacy_ok button is
        // clicked if a showing dialog has one.
        ShadowDialog.getShownDialogs().firstOrNull { it.isShowing }
            ?.findViewById<View>(R.id.user_privacy_ok)?.performClick()
        // Ten seconds of looper time let the splash's delayed start of the main screen run.
        idle(10)
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(MainActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }
    }

    /** A real JPEG in the screenshot folder, last modified at the given hour, days before today. */
    private fun shot(name: String, daysAgo: Int, hour: Int): String {
        val file = File(MediaFileUtils.getRootDirPath(), name).apply { parentFile!!.mkdirs() }
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, it) }
        // The date moves back daysAgo days and the hour is set, while minutes and seconds stay as
        // now. For example, shot("older.jpg", 2, 12) is two days ago during hour 12.
        val time = Calendar.getInstance().apply { add(Calendar.DATE, -daysAgo); set(Calendar.HOUR_OF_DAY, hour) }
        file.setLastModified(time.timeInMillis)
        return file.absolutePath
    }

    private fun grid(main: MainActivity) = main.findViewById<RecyclerView>(R.id.image_recyclerView)

    /**
     * Grants every permission the manifest requests, so the gallery loads without the permission
     * row.
     */
    private fun grantManifestPermissions() = shadowOf(app).grantPermissions(
        *app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions!!)

    /** The praise dialogs shown since [before] dialogs had been shown. */
    private fun newPrompts(before: Int): List<Dialog> = ShadowDialog.getShownDialogs().drop(before)
        .filter { it.isShowing && it.findViewById<View>(R.id.praise_ok) != null }

    private fun latestDialogMessage() = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(android.R.id.message)?.text?.toString()

    @Test
    fun homeSwitchesTabsWithPagerAndTabBarAndStartsTheCaptureService() {
        val main = launchMain()
        // Launching the main screen starts the capture service.
        assertEquals(FloatButtonService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val pager = main.findViewById<ViewPager>(R.id.viewpager)
        val tabs = main.findViewById<CommonTabLayout>(R.id.settingLayout)
        val title = main.findViewById<TextView>(R.id.title_text)
        (tabs.getChildAt(0) as ViewGroup).getChildAt(1).performClick()
        idle()
        assertEquals(1, pager.currentItem)
        assertEquals(main.getString(R.string.setting), title.text.toString())
        // switch_one being found shows the settings page has been inflated.
        assertNotNull(main.findViewById<View>(R.id.switch_one))
        pager.currentItem = 0
        idle()
        // Setting the pager directly moves the tab bar back too, so the two stay in step both
        // ways.
        assertEquals(0, tabs.currentTab)
        assertEquals(main.getString(R.string.gallery), title.text.toString())
    }

    @Test
    fun grantingTheMediaPermissionLoadsTheGalleryAndCarriesOn() {
        shot("a.jpg", 0, 12)
        val main = launchMain()
        val ask = main.findViewById<View>(R.id.get_per_layout)
        assertEquals(View.VISIBLE, ask.visibility)
        // Without the media permission the row asking for it shows, and the grid has no adapter
        // yet.
        assertNull(grid(main).adapter)
        main.findViewById<View>(R.id.get_per_text).performClick()
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // Robolectric does not deliver the result by itself, so the grant is applied and the
        // callback is invoked by hand.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
        assertEquals(View.GONE, ask.visibility)
        // One shot gives two items: a day header and the image.
        assertEquals(2, grid(main).adapter!!.itemCount)
        // the settings tab's permission check: the floating button is on, drawing over apps is not allowed
        assertEquals(main.getString(R.string.window_text), latestDialogMessage())
    }

    @Test
    fun deniedMediaPermissionCarriesOnAsTheCodeHasIt() {
        shot("a.jpg", 0, 12)
        val main = launchMain()
        main.findViewById<View>(R.id.get_per_text).performClick()
        val request = shadowOf(main).lastRequestedPermission
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        assertEquals(View.GONE, main.findViewById<View>(R.id.get_per_layout).visibility)
        // Even after a denial the row is hidden and the grid lists the one shot with its header.
        assertEquals(2, grid(main).adapter!!.itemCount)
        assertEquals(main.getString(R.string.window_text), latestDialogMessage())
    }

    @Test
    fun galleryListsScreenshotsNewestFirstUnderDayHeadersAndOpensTheTappedOne() {
        grantManifestPermissions()
        val older = shot("older.jpg", 2, 12)
        val noon = shot("noon.jpg", 0, 12)
        val morning = shot("morning.jpg", 0, 9)
        val main = launchMain()
        val grid = grid(main)
        val adapter = grid.adapter as ImageAdapter
        val header = ImageAdapter.ViewType.Type.HEADER.ordinal
        val image = ImageAdapter.ViewType.Type.IMAGE.ordinal
        // Today's header, noon and morning (newest first), then a header for two days ago and the
        // older shot.
        assertEquals(listOf(header, image, image, header, image), (0 until adapter.itemCount).map { adapter.getItemViewType(it) })
        val layout = grid.layoutManager as GridLayoutManager
        assertEquals(3, layout.spanCount)
        // Headers take all 3 spans, making a full row, and images take one span each.
        assertEquals(listOf(3, 1, 1, 3, 1), (0 until 5).map { layout.spanSizeLookup.getSpanSize(it) })
        // The view model's list holds image paths only, in the same newest-first order.
        assertEquals(listOf(noon, morning, older), GalleryViewModelFactory.create(app).images.value)

        // the morning shot sits at adapter position 2, after a header: it is image 2 of 3
        grid.findViewHolderForAdapterPosition(2)!!.itemView.performClick()
        val open = shadowOf(app).nextStartedActivity
        assertEquals(GalleryActivity::class.java.name, open.component!!.className)
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java, open).setup().get()
        idle()
        // The title counts images only, not headers, so grid position 2 becomes "2/3".
        assertEquals("2/3", gallery.findViewById<TextView>(R.id.gallery_title).text.toString())

        // a file saved elsewhere reaches the grid through the view model
        shot("new.jpg", 0, 13)
        GalleryViewModelFactory.create(app).onImageSaved(app)
        idle()
        // After the 13:00 shot, onImageSaved reloads the list: 2 headers and 4 images.
        assertEquals(6, adapter.itemCount)
    }

    @Test
    fun settingsTabStoresSwitchesTellsTheServiceAndOpensItsRows() {
        // The service is created first so its broadcast receiver is registered for the check
        // below.
        Robolectric.buildService(FloatButtonService::class.java).create()
        val main = launchMain()
        val switches = listOf(R.id.switch_one, R.id.switch_two, R.id.switch_three, R.id.switch_four)
            .map { main.findViewById<ImageView>(it) }
        // A switch counts as on when its drawable was made from R.mipmap.switch_on.
        fun shown() = switches.map { shadowOf(it.drawable).createdFromResId == R.mipmap.switch_on }
        fun stored() = listOf(SettingsKeys.isFloatButtonEnabled(app), SettingsKeys.isNotificationEnabled(app),
            SettingsKeys.isSoundEnabled(app), SettingsKeys.isVibrateEnabled(app))
        // The defaults are floating button, notification and sound on, and vibrate off.
        assertEquals(listOf(true, true, true, false), shown())
        switches.forEach { it.performClick() }
        idle()
        assertEquals(listOf(false, false, false, true), stored())
        assertEquals(stored(), shown())
        switches[0].performClick()
        idle()
        // Turning the floating button back on stores true and brings the draw-over-apps dialog.
        assertTrue(SettingsKeys.isFloatButtonEnabled(app))
        assertEquals(main.getString(R.string.window_text), latestDialogMessage())

        // the service hears types 1 (remove the button), 3 (post the notification again), 0 (add it)
        val key = NotificationHelper.commandIntent(app, 0).extras!!.keySet().single()
        val sent = shadowOf(app).broadcastIntents.filter { it.hasExtra(key) }
        assertEquals(listOf(1, 3, 0), sent.map { it.getIntExtra(key, -1) })
        // The service's receiver is found by its enclosing class. Every command action must match
        // its filter, so each broadcast would reach the service.
        val service = shadowOf(app).registeredReceivers.single { it.broadcastReceiver.javaClass.enclosingClass == FloatButtonService::class.java }
        sent.forEach { assertTrue(service.intentFilter.hasAction(it.action)) }

        assertEquals(app.packageManager.getPackageInfo(app.packageName, 0).versionName,
            main.findViewById<TextView>(R.id.version_name).text.toString())
        main.findViewById<View>(R.id.evaluate).performClick()
        // The rate row opens the store page for this package.
        assertEquals(Uri.parse("market://details?id=" + app.packageName), shadowOf(app).nextStartedActivity.data)
        main.findViewById<View>(R.id.privacy_policy).performClick()
        assertEquals(PrivacyPolicyActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        main.findViewById<View>(R.id.user_agreement).performClick()
        assertEquals(AgreementActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        // no mail app on this device: FeedbackMailer says so instead of starting one
        val toasts = ShadowToast.shownToastCount()
        main.findViewById<View>(R.id.feed_back).performClick()
        assertNull(shadowOf(app).nextStartedActivity)
        assertEquals(toasts + 1, ShadowToast.shownToastCount())
    }

    @Test
    fun dailyPromptRatesClosesOrFinishesAsItsButtonsSay() {
        // Value 1 switches the prompt on; the next test shows that 2 leaves it off.
        SettingsKeys.setSecondIntValue(app, 1)
        launchMain()
        val first = newPrompts(0).single()
        first.findViewById<View>(R.id.praise_close).performClick()
        assertFalse(first.isShowing)
        // Closing stores a last-prompt date but does not mark the prompt finished.
        assertTrue(SettingsKeys.getLastPraiseDate(app) > 0)
        assertFalse(SettingsKeys.isPraiseFinished(app))

        fun prompt(): Dialog {
            // Clearing the date and the finished flag makes a freshly built MainActivity show the
            // prompt again.
            SettingsKeys.setLastPraiseDate(app, 0)
            SettingsKeys.setPraiseFinished(app, false)
            val before = ShadowDialog.getShownDialogs().size
            Robolectric.buildActivity(MainActivity::class.java).setup()
            idle()
            return newPrompts(before).single()
        }
        prompt().findViewById<View>(R.id.praise_ok).performClick()
        assertTrue(SettingsKeys.isPraiseFinished(app))
        // The rate button marks the prompt finished and starts an activity whose data ends with
        // the package name.
        assertTrue(shadowOf(app).nextStartedActivity.data.toString().endsWith(app.packageName))
        prompt().findViewById<View>(R.id.praise_no).performClick()
        assertTrue(SettingsKeys.isPraiseFinished(app))
        val understood = prompt().findViewById<CheckBox>(R.id.understand_cb)
        // The checkbox sets finished when ticked and clears it when unticked again.
        understood.performClick()
        assertTrue(SettingsKeys.isPraiseFinished(app))
        understood.performClick()
        assertFalse(SettingsKeys.isPraiseFinished(app))
    }

    @Test
    fun dailyPromptShowsOnlyWhenSwitchedOnUnfinishedAndLastClosedBeforeToday() {
        fun shows(): Boolean {
            val before = ShadowDialog.getShownDialogs().size
            Robolectric.buildActivity(MainActivity::class.java).setup()
            idle()
            // Any new prompt is closed at once, which stores today's date as it did above, and the
            // result tells whether one appeared.
            return newPrompts(before).onEach { it.findViewById<View>(R.id.praise_close).performClick() }.isNotEmpty()
        }
        // With the switch never set, no prompt shows.
        assertFalse(shows())
        SettingsKeys.setSecondIntValue(app, 2)
        assertFalse(shows())
        SettingsKeys.setSecondIntValue(app, 1)
        assertTrue(shows())
        // closed today: not again today
        val today = SettingsKeys.getLastPraiseDate(app)
        assertFalse(shows())
        // Any stored date earlier than today lets the prompt show again.
        SettingsKeys.setLastPraiseDate(app, today - 1)
        assertTrue(shows())
        SettingsKeys.setLastPraiseDate(app, 0)
        SettingsKeys.setPraiseFinished(app, true)
        // A finished prompt stays hidden even with the date cleared.
        assertFalse(shows())
    }
}
