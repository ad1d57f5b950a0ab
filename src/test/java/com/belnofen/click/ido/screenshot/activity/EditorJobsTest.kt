/*
 * Runs the image editor end to end under Robolectric with native graphics. Each test draws a
 * source picture in known colours and opens the editor the way the app does: through the gallery
 * pager for a file, or through the capture service's popup for a screenshot bitmap. It then acts
 * with clicks, tab changes and touch strokes, saves, and decodes the written JPEG to check its
 * size and pixel colours. The view model is filled before the activities are built, and `editor`
 * is set by start(), so every later helper acts on the latest editor. The source is always named
 * source.jpg, which is how newFiles tells the editor's output apart.
 */
package com.belnofen.click.ido.screenshot.activity

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.appcompat.app.AlertDialog
import app.bitmap.MediaFileUtils
import com.belnofen.click.ido.screenshot.await
import com.belnofen.click.ido.screenshot.service.FloatButtonService
import com.belnofen.click.ido.screenshot.view.crop.CropImageView
import com.belnofen.click.ido.screenshot.view.imageview.ImageViewTouch
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.kmfengyejwlkj.hfglpapp.R
import factory.GalleryViewModelFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.time.Duration
import kotlin.math.abs

/**
 * The editor as the app opens it: from the full-screen pager (a file, loaded through Glide) and
 * from the screenshot popup (the view model's bitmap). Pictures are drawn here in known colours;
 * the saved JPEG is read back.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class EditorJobsTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests put the image list or the screenshot into this view model before building any
     * activity, and they rely on the activities reading the same data.
     */
    private val vm = GalleryViewModelFactory.create(app)
    /**
     * Created up front so jpeg() can write into the media root before any app code has made it.
     */
    private val dir = File(MediaFileUtils.getRootDirPath()).apply { mkdirs() }
    /**
     * Assigned only by start(). Every helper that reads it throws if no editor has been opened
     * yet.
     */
    private lateinit var editor: EditImgActivity

    /** A picture of w x h in one colour, or in four: top left, top right, bottom left, bottom right. */
    private fun picture(w: Int, h: Int, vararg colors: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        eraseColor(colors[0])
        for (i in 1 until colors.size) {
            // i runs 1..3 and picks a quarter: i=1 gives x=w/2, y=0 (top right); i=2 gives x=0,
            // y=h/2 (bottom left); i=3 gives x=w/2, y=h/2 (bottom right). The first colour stays
            // as the background, so it shows in the top left.
            val x = i % 2 * w / 2f
            val y = i / 2 * h / 2f
            Canvas(this).drawRect(x, y, x + w / 2f, y + h / 2f, Paint().apply { color = colors[i] })
        }
    }

    /**
     * Always overwrites source.jpg at quality 100, which keeps colours close enough for
     * assertColor's tolerance. Each editFile call therefore replaces the earlier source.
     */
    private fun jpeg(bmp: Bitmap): String {
        val f = File(dir, "source.jpg")
        FileOutputStream(f).use { bmp.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return f.absolutePath
    }

    private fun start(activity: Activity): EditImgActivity {
        // Takes the intent the given activity recorded as started, so the editor is built exactly
        // as the clicked button asked.
        val intent = shadowOf(activity).nextStartedActivity
        editor = Robolectric.buildActivity(EditImgActivity::class.java, intent).setup().get()
        // Loading is asynchronous (the file path goes through Glide), so the test waits until the
        // image view holds a BitmapDrawable.
        await("image shown") { image() != null }
        return editor
    }

    /** The editor on a file, opened with the pager's edit button. */
    private fun editFile(bmp: Bitmap): EditImgActivity {
        vm.images.value = arrayListOf(jpeg(bmp))
        val gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
        gallery.findViewById<View>(R.id.gallery_edit).performClick()
        return start(gallery)
    }

    /**
     * The editor on the screenshot the capture service handed over, opened from its popup; the
     * service's own startPopupActivity builds the popup's intent.
     */
    private fun editScreenshot(bmp: Bitmap): EditImgActivity {
        vm.screenshotData.value = bmp
        // Only get() is called, not create(), so just the private method is exercised. It is
        // reached by reflection and given the path of a 10x10 black JPEG, while the bitmap the
        // editor shows comes from vm.screenshotData.
        val service = Robolectric.buildService(FloatButtonService::class.java).get()
        FloatButtonService::class.java.getDeclaredMethod("startPopupActivity", String::class.java)
            .apply { isAccessible = true }.invoke(service, jpeg(picture(10, 10, Color.BLACK)))
        // Lets any work the method posted run before the started intent is read from the
        // application's shadow.
        shadowOf(Looper.getMainLooper()).idle()
        val popupIntent = shadowOf(app).nextStartedActivity
        val popup = Robolectric.buildActivity(ScreenshotPopupActivity::class.java, popupIntent).setup().get()
        popup.findViewById<View>(R.id.pop_edit_layout).performClick()
        return start(popup)
    }

    /**
     * Returns null until the drawable is a BitmapDrawable. The cast throws if some other drawable
     * type is set.
     */
    private fun image(): Bitmap? = (editor.findViewById<ImageViewTouch>(R.id.itemImageView).drawable as BitmapDrawable?)?.bitmap

    private fun nav(id: Int) {
        editor.findViewById<BottomNavigationView>(R.id.edit_nav_view).selectedItemId = id
        // Runs the UI work the tab change posts, including work delayed up to 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        // a frame is drawn before the user touches it (the crop frame places its handles there)
        val decor = editor.window.decorView
        // The decor view is drawn into a throwaway bitmap of its own size.
        decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
    }

    private fun click(id: Int) = editor.findViewById<View>(id).performClick()

    /** A touch from the first point through the others, in picture pixels, on the editing layers. */
    private fun stroke(vararg points: Pair<Int, Int>) {
        val frame = editor.findViewById<View>(R.id.frameLayout2)
        val r = editor.findViewById<ImageViewTouch>(R.id.itemImageView).getBitmapRect()
        // Maps picture pixels to view pixels. For example, a 1500-pixel bitmap shown 1500 wide
        // gives scale 1, so picture x 200 lands at r.left + 200.
        val scale = r.width() / image()!!.width
        val t = SystemClock.uptimeMillis()
        // The last point is repeated so it gets both a MOVE and the UP. stroke(a, b) sends DOWN at
        // a, MOVE at b and UP at b.
        val all = points.toList() + points.last()
        all.forEachIndexed { i, (x, y) ->
            val action = when (i) {
                0 -> MotionEvent.ACTION_DOWN
                all.size - 1 -> MotionEvent.ACTION_UP
                else -> MotionEvent.ACTION_MOVE
            }
            // Event times step by 1 ms from one start time. The events go to frameLayout2, the
            // container of the editing layers, not to the image view.
            val e = MotionEvent.obtain(t, t + i, action, r.left + x * scale, r.top + y * scale, 0)
            frame.dispatchTouchEvent(e)
            e.recycle()
        }
    }

    /**
     * Everything in the media root except source*; listFiles() is asserted non-null.
     */
    private fun newFiles() = dir.listFiles()!!.filter { !it.name.startsWith("source") }

    /** Saves and returns the new file read back, after the save_ok toast. */
    private fun save(): Bitmap {
        click(R.id.edit_save)
        return saved()
    }

    private fun saved(): Bitmap {
        // The save is asynchronous, so the test waits for the save_ok toast. It then requires
        // exactly one new file (single() throws otherwise), its path passed to the media scanner,
        // and the editor finishing.
        await("saved") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.save_ok) }
        val file = newFiles().single()
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.absolutePath))
        assertTrue(editor.isFinishing)
        return read(file)
    }

    private fun read(f: File): Bitmap = f.inputStream().use { BitmapFactory.decodeStream(it) }

    private fun assertColor(expected: Int, bmp: Bitmap, x: Int, y: Int) {
        val c = bmp.getPixel(x, y)
        // Each channel may be off by up to 47, which allows for JPEG compression drift.
        val ok = abs(Color.red(c) - Color.red(expected)) < 48 && abs(Color.green(c) - Color.green(expected)) < 48 &&
            abs(Color.blue(c) - Color.blue(expected)) < 48
        assertTrue("pixel ($x,$y) is ${Integer.toHexString(c)}, expected ${Integer.toHexString(expected)}", ok)
    }

    /**
     * Gives null when the latest dialog is not showing. The cast fails if it is not an
     * AlertDialog.
     */
    private fun dialog(): AlertDialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing } as AlertDialog?

    @Test
    fun fromThePagerPaintsOnTheScaledPictureAndSavesANewJpeg() {
        editFile(picture(3000, 1200, Color.BLUE))
        // A 3000x1200 file is shown at 1500x600, and the output keeps that halved size, not the
        // source's.
        assertEquals(1500, image()!!.width)
        assertEquals(600, image()!!.height)
        click(R.id.rad_green)
        stroke(200 to 300, 1300 to 300)
        val out = save()
        assertEquals(1500, out.width)
        assertEquals(600, out.height)
        assertColor(Color.GREEN, out, 750, 300)
        // Pixel (750,300) lies on the stroke drawn along y 300 from x 200 to 1300. Pixel (750,200)
        // is 100 pixels above it.
        assertColor(Color.BLUE, out, 750, 200)
        // The source file itself is left at its full 3000 width.
        assertEquals(3000, read(File(dir, "source.jpg")).width)
        assertTrue(vm.images.value!!.contains(newFiles().single().absolutePath))
    }

    /** Columns two pixels wide, black and white: the mosaic turns them into blocks, the blur into grey. */
    private fun stripes(w: Int, h: Int) = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).apply {
        // x % 4 < 2 makes columns 0,1 black and 2,3 white. So x 301 (301 % 4 = 1) is black and x
        // 303 (remainder 3) is white.
        for (x in 0 until w) for (y in 0 until h) setPixel(x, y, if (x % 4 < 2) Color.BLACK else Color.WHITE)
    }

    /**
     * Only green is read; for black, white and grey all channels are close, so it stands for
     * brightness.
     */
    private fun luma(bmp: Bitmap, x: Int, y: Int) = Color.green(bmp.getPixel(x, y))

    @Test
    fun fromThePopupMosaicsTheScreenshotInPixelsAndBlur() {
        editScreenshot(stripes(600, 400))
        // A screenshot bitmap is shown at its own 600 width, unlike the halved file.
        assertEquals(600, image()!!.width)
        nav(R.id.navigation_mosaic)
        stroke(100 to 100, 500 to 100)
        // Switches the mosaic tab from blocks to the blur before the second stroke. Row 100 gets
        // blocks, row 300 gets blur, and row 200 stays untouched.
        editor.findViewById<View>(R.id.action_ground_glass).performClick()
        stroke(100 to 300, 500 to 300)
        val out = save()
        assertEquals(400, out.height)
        // stripes: x 301 is black and x 303 white; blocks of 10 give both one colour, the blur grey
        assertTrue(luma(out, 301, 200) < 60 && luma(out, 303, 200) > 195)
        assertEquals(luma(out, 301, 100), luma(out, 303, 100))
        assertTrue(luma(out, 301, 100) < 60 || luma(out, 301, 100) > 195)
        assertTrue(luma(out, 301, 300) in 80..175 && luma(out, 303, 300) in 80..175)
    }

    @Test
    fun cropSavesTheFrameMappedBackToPicturePixels() {
        // red border 50 wide, left half blue, right half green
        val src = picture(1000, 500, Color.RED)
        Canvas(src).apply {
            drawRect(50f, 50f, 500f, 450f, Paint().apply { color = Color.BLUE })
            drawRect(500f, 50f, 950f, 450f, Paint().apply { color = Color.GREEN })
        }
        editFile(src)
        nav(R.id.navigation_cut)
        // the frame starts at 90% of the picture: its top left corner is dragged in
        stroke(50 to 25, 150 to 125)
        val out = save()
        // The frame starts at 90% of 1000x500, centred: 900x450 from (50,25). Dragging its
        // top-left corner by 100 each way leaves (150,125) to (950,475), which is 800x350.
        assertEquals(800f, out.width.toFloat(), 1f)
        assertEquals(350f, out.height.toFloat(), 1f)
        // Output (340,150) is picture (490,275), blue left of x 500. Output (360,150) is
        // (510,275), green. Output (400,340) is (550,465), in the red border below y 450.
        assertColor(Color.BLUE, out, 340, 150)
        assertColor(Color.GREEN, out, 360, 150)
        assertColor(Color.RED, out, 400, 340)
    }

    @Test
    fun mirrorAndRotateTurnThePicture() {
        editScreenshot(picture(400, 200, Color.RED, Color.GREEN, Color.BLUE, Color.WHITE))
        nav(R.id.navigation_rotate)
        for (id in listOf(R.id.left_right_layout, R.id.top_bottom_layout, R.id.turn_right_layout, R.id.turn_right_layout, R.id.turn_lift_layout)) click(id)
        // mirrored both ways, then turned right twice and left once: a quarter turn to the left
        val out = save()
        // The source quarters are red top left, green top right, blue bottom left and white bottom
        // right. A quarter turn left makes 400x200 into 200x400, brings the top-right green to the
        // top left and white to the top right, and puts red bottom left and blue bottom right.
        assertEquals(200, out.width)
        assertEquals(400, out.height)
        assertColor(Color.GREEN, out, 50, 100)
        assertColor(Color.WHITE, out, 150, 100)
        assertColor(Color.RED, out, 50, 300)
        assertColor(Color.BLUE, out, 150, 300)
    }

    private fun refusedRotate(): Boolean {
        // Toasts are cleared so only the toast from this tab change counts.
        ShadowToast.reset()
        nav(R.id.navigation_rotate)
        val refused = ShadowToast.getTextOfLatestToast() == app.getString(R.string.rotate_error)
        // The rotate list must be hidden exactly when the rotate_error toast appeared.
        assertEquals(refused, editor.findViewById<View>(R.id.rotateListView).visibility != View.VISIBLE)
        return refused
    }

    @Test
    fun rotateIsRefusedWhileStrokesOrMosaicRemainAndUndoTakesBackTheLast() {
        editFile(stripes(600, 400))
        click(R.id.rad_red)
        stroke(100 to 100, 500 to 100)
        stroke(100 to 300, 500 to 300)
        click(R.id.paint_revoke_img)
        // One undo removed the y 300 stroke, but the y 100 stroke remains, so rotate is refused.
        // The second undo leaves nothing, and rotate opens.
        assertTrue(refusedRotate())
        click(R.id.paint_revoke_img)
        assertFalse(refusedRotate())
        nav(R.id.navigation_mosaic)
        stroke(100 to 200, 500 to 200)
        stroke(100 to 350, 500 to 350)
        click(R.id.mosaic_revoke)
        // Of the two mosaic strokes, undo removes y 350, and the y 200 mosaic still blocks rotate.
        assertTrue(refusedRotate())
        nav(R.id.navigation_tag)
        stroke(100 to 50, 500 to 50)
        val out = save()
        // The tag tab draws in the red chosen earlier. Row 100 is back to plain stripes, row 200
        // is mosaicked, and rows 300 and 350 are untouched.
        assertColor(Color.RED, out, 301, 50)
        assertColor(Color.BLACK, out, 301, 100)
        assertEquals(luma(out, 301, 200), luma(out, 303, 200))
        for (y in listOf(300, 350)) assertTrue(luma(out, 301, y) < 60 && luma(out, 303, y) > 195)
    }

    private fun back() {
        // Only ACTION_DOWN is sent; idling then runs whatever the back handling posts.
        editor.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun backAsksToSaveOnlyWhenThereAreChanges() {
        editFile(picture(400, 200, Color.BLUE))
        back()
        assertTrue(editor.isFinishing)
        // With no edits, back finishes at once and shows no dialog.
        assertEquals(null, dialog())

        editFile(picture(400, 200, Color.BLUE))
        stroke(100 to 100, 300 to 100)
        back()
        assertFalse(editor.isFinishing)
        dialog()!!.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        // The negative button discards the edits. Two seconds of looper time let any delayed
        // finish run before checking that no file was written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        assertTrue(editor.isFinishing)
        assertEquals(0, newFiles().size)

        editFile(picture(400, 200, Color.BLUE))
        stroke(100 to 100, 300 to 100)
        back()
        dialog()!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // The positive button saves the same way edit_save does. Red at (200,100) is the default
        // paint colour on the stroke.
        assertColor(Color.RED, saved(), 200, 100)
    }

    @Test
    fun aFailedSaveBringsTheSaveButtonBack() {
        editFile(picture(400, 200, Color.BLUE))
        nav(R.id.navigation_cut)
        // An empty crop rectangle makes the save fail with the cut_error toast.
        editor.findViewById<CropImageView>(R.id.cropView).cropRect.setEmpty()
        click(R.id.edit_save)
        await("crop failed") { ShadowToast.getTextOfLatestToast() == app.getString(R.string.cut_error) }
        // After the failure the save button is visible again, so the user can retry.
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.edit_save).visibility)
        nav(R.id.navigation_tag)
        nav(R.id.navigation_cut)
        // Leaving the cut tab and coming back resets the frame to 90% of the 400-wide picture,
        // which is 360.
        assertEquals(360, save().width)
    }
}
