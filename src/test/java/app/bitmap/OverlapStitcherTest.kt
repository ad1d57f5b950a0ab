/*
 * Checks OverlapStitcher.stitch on synthetic screens whose every row is known, so a result can be
 * compared pixel for pixel with sameAs against the screen it should equal. minRow is set on the
 * OverlapStitcher object itself and outlives a test, so each test sets it before stitching.
 */
package app.bitmap

import android.graphics.Bitmap
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The stitcher's rules, on screens made of bands of known rows: a status bar of [BAR] rows at the
 * top (where the touch window sits), a page that scrolls, and sometimes a fixed footer.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class OverlapStitcherTest {

    @Test
    fun theOverlapOfTwoScreensIsFoundAndKeptOnce() {
        OverlapStitcher.minRow = BAR
        // H is 160 and the bar 24, so each screen shows 136 page rows; scrolled by 50, the screens
        // share 86 of them and the result is one screen of 210 rows.
        val stitched = OverlapStitcher.stitch(screen(bar = BAR, scroll = 0), screen(bar = BAR, scroll = 50))
        assertTrue(stitched.sameAs(screen(bar = BAR, scroll = 0, height = H + 50)))
    }

    @Test
    fun screensThatShareOnlyTheStatusBarAreJoinedWholeWhenTheMinimumRowIsTheTouchWindowsOffset() {
        OverlapStitcher.minRow = BAR
        val top = screen(bar = BAR, scroll = 0)
        // A page pattern unlike the first screen's, so only the bar rows match between the two.
        val bottom = screen(bar = BAR, scroll = 0, page = { x, row -> gray(x * 7 + row * 5 + 77) })
        // stitch gets copies and joinVertically the originals, so the expected image doesn't
        // depend on what stitch does with its arguments.
        assertTrue(OverlapStitcher.stitch(top.copy(top.config, false), bottom.copy(bottom.config, false))
            .sameAs(BitmapJoiner.joinVertically(top, bottom)))
    }

    @Test
    fun aFooterBothScreensShareIsNotTakenForTheSeam() {
        // No status bar here, so rows from 0 may take part in the seam.
        OverlapStitcher.minRow = 0
        val stitched = OverlapStitcher.stitch(screen(footer = 40, scroll = 0), screen(footer = 40, scroll = 50))
        // The 40-row footer matches in both screens; the result still grows by exactly the 50
        // scrolled rows, with the footer once, at the bottom.
        assertEquals(H + 50, stitched.height)
        assertTrue(stitched.sameAs(screen(footer = 40, scroll = 0, height = H + 50)))
    }

    /**
     * A screen [height] rows tall: [bar] status-bar rows, the page from row [scroll], [footer]
     * fixed rows at the bottom. Gray rows, no two page rows alike within 256.
     */
    private fun screen(bar: Int = 0, footer: Int = 0, scroll: Int, height: Int = H,
                       page: (Int, Int) -> Int = { x, row -> gray(x * 5 + row * 3) }): Bitmap {
        val bitmap = Bitmap.createBitmap(W, height, Bitmap.Config.ARGB_8888)
        for (y in 0 until height) for (x in 0 until W) {
            bitmap.setPixel(x, y, when {
                y < bar -> gray(x * 11 + y * 7 + 128)
                // Footer rows depend only on their distance from the bottom, so a footer is alike
                // in screens of any height; gray masks the negative value, e.g. gray(-1) is 255.
                y >= height - footer -> gray(x * 13 + (y - height) * 9 + 40)
                else -> page(x, scroll + y - bar)
            })
        }
        return bitmap
    }

    /**
     * Keeps the low 8 bits and puts them in red, green and blue with full alpha, so any Int gives
     * an opaque gray.
     */
    private fun gray(v: Int) = (v and 255).let { 0xFF000000.toInt() or (it shl 16) or (it shl 8) or it }

    companion object {
        const val W = 60
        const val H = 160
        const val BAR = 24
    }
}
