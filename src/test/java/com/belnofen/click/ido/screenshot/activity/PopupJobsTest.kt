/*
 * Checks the popup the capture service opens for a saved shot: its share, edit, delete and close
 * actions, and what it does with no bitmap. The helper popup() writes a one-byte file as the shot,
 * optionally puts a bitmap into the shared gallery view model, and has the service start the popup
 * through its private startPopupActivity. It then builds whichever activity the service started.
 * Each test clicks a view of that popup and checks the intent it starts, the media delete request,
 * the toast, and that the popup finishes.
 */
package com.belnofen.click.ido.screenshot.activity

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.bitmap.MediaFileUtils
import com.belnofen.click.ido.screenshot.MediaScanner
import com.belnofen.click.ido.screenshot.MediaStoreStandIn
import com.belnofen.click.ido.screenshot.MediaStoreStandIn.Companion.uriOf
import com.belnofen.click.ido.screenshot.service.FloatButtonService
import com.kmfengyejwlkj.hfglpapp.R
import factory.GalleryViewModelFactory
import org.junit.Assert.assertEquals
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
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.io.File

/** The popup the capture service opens: share, edit, delete and close, and the missing shot. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [MediaScanner::class])
class PopupJobsTest {

    /**
     * The Robolectric application; the popup's toasts and the service's started activities are
     * read through its shadow.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val main = shadowOf(Looper.getMainLooper())
    /**
     * Installed before any test runs, so the popup's delete requests land in media.deleteRequests.
     */
    private val media = MediaStoreStandIn.install()
    /**
     * The popup reads its bitmap from this view model and clears it on destroy, as the tests rely
     * on; setting screenshotData here is how a test hands the popup its picture.
     */
    private val viewModel = GalleryViewModelFactory.create(app)
    private val shot = File(MediaFileUtils.getRootDirPath(), "Screenshot_1.jpg")

    /** The popup as the capture service opens it for [shot], with or without the shot's bitmap. */
    private fun popup(bitmap: Boolean = true): ActivityController<ScreenshotPopupActivity> {
        // The shot must exist on disk, so the root directory is created and one byte is written;
        // the contents are never decoded.
        shot.parentFile!!.mkdirs()
        shot.writeBytes(byteArrayOf(1))
        val service = Robolectric.buildService(FloatButtonService::class.java).create().get()
        if (bitmap) viewModel.screenshotData.value = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)
        // startPopupActivity is private and takes the shot's path, so it is called by reflection
        // with a String parameter.
        ReflectionHelpers.callInstanceMethod<Unit>(service, "startPopupActivity", ClassParameter.from(String::class.java, shot.path))
        // Runs queued main-thread work so the service's startActivity has happened before
        // nextStartedActivity is read.
        main.idle()
        // nextStartedActivity is the intent the service just sent; setup() takes the popup through
        // create, start and resume.
        return Robolectric.buildActivity(ScreenshotPopupActivity::class.java, shadowOf(app).nextStartedActivity).setup()
    }

    /**
     * Lists every extra's value with its key ignored, so tests can look for the shot's path
     * whatever key the popup used.
     */
    private fun extrasOf(intent: Intent) = intent.extras!!.keySet().map { intent.extras!!.get(it) }

    @Test
    fun shareSendsAnImageStreamOfTheShotThenFinishes() {
        val popup = popup().get()
        popup.findViewById<View>(R.id.pop_share_layout).performClick()
        val sent = shadowOf(popup).nextStartedActivityForResult
        assertEquals(Intent.ACTION_CHOOSER, sent.intent.action)
        val share = sent.intent.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/*", share.type)
        // uriOf maps the file path to the URI the installed media store gives it. The shared
        // stream must be that URI and not a file URI.
        assertEquals(uriOf(shot.path), share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM))
        shadowOf(popup).receiveResult(sent.intent, Activity.RESULT_OK, null)
        assertTrue(popup.isFinishing)
    }

    /**
     * Edit starts EditImgActivity with the shot's path and finishes at once. A second popup then
     * checks the header layout and the close button.
     */
    @Test
    fun editOpensTheEditorOnTheShotAndCloseFinishes() {
        val popup = popup().get()
        popup.findViewById<View>(R.id.pop_edit_layout).performClick()
        val edit = shadowOf(popup).nextStartedActivity
        assertEquals(EditImgActivity::class.java.name, edit.component?.className)
        assertTrue(shot.path in extrasOf(edit))
        assertTrue(popup.isFinishing)

        // The first popup is already finishing, so a fresh one is opened; popup() rewrites the
        // same shot file.
        val other = popup().get()
        // the header's title ends before the close word begins
        assertTrue(other.findViewById<View>(R.id.poo_title_text).right <= other.findViewById<View>(R.id.pop_close_text).left)
        other.findViewById<View>(R.id.pop_close).performClick()
        assertTrue(other.isFinishing)
    }

    /**
     * Delete shows a confirmation first and sends the URI to the media store only after the
     * positive button. The result then comes back through the activity result registry.
     */
    @Test
    fun deleteAsksThenGoesThroughTheMediaStoreRequest() {
        val controller = popup()
        val popup = controller.get()
        popup.findViewById<View>(R.id.pop_delete_layout).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The confirmed delete may post to the main looper, so it is idled before deleteRequests
        // is read.
        main.idle()
        assertEquals(listOf(uriOf(shot.path)), media.deleteRequests)
        // The user allows it and the system deletes the file.
        shot.delete()
        // The media store request was launched as an IntentSender; its request code is needed to
        // hand back the user's answer.
        val request = shadowOf(popup).lastIntentSenderRequest
        popup.activityResultRegistry.dispatchResult(request.requestCode, Activity.RESULT_OK, null)
        assertEquals(app.getString(R.string.delete_ok), ShadowToast.getTextOfLatestToast())
        assertTrue(popup.isFinishing)
        // Destroying the popup must clear the shared bitmap. The images list is empty because the
        // shot file is gone.
        controller.pause().stop().destroy()
        assertNull(viewModel.screenshotData.value)
        assertEquals(emptyList<String>(), viewModel.images.value)
    }

    /**
     * With no bitmap in the view model the popup toasts load_img_error and finishes itself during
     * setup.
     */
    @Test
    fun withoutABitmapThePopupShowsTheLoadErrorAndFinishes() {
        val popup = popup(bitmap = false).get()
        assertEquals(app.getString(R.string.load_img_error), ShadowToast.getTextOfLatestToast())
        assertTrue(popup.isFinishing)
    }
}
