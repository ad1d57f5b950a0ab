/*
 * Builds each effect image by shrinking the picture and scaling it back to its exact size, so a
 * brush shader reads the effect at the same pixel as the picture. Every intermediate size is kept
 * at least 1.
 */
package com.belnofen.click.ido.screenshot.view.mosaic

import android.content.Context
import android.graphics.Bitmap

/**
 * The full-size effect images a [MosaicView] brush reveals: pixel blocks or a frosted blur of the
 * picture, each the size of the picture.
 */
object MosaicBitmaps {

    enum class Effect { PIXEL, BLUR }

    /** Square blocks of one colour, each about a sixtieth of the longer side (at least 8 px). */
    fun createPixelBitmap(bitmap: Bitmap): Bitmap {
        // A 1080 x 2340 picture gives block 39 and a 27 x 60 copy, and unfiltered upscaling turns
        // each copied pixel into a hard-edged block.
        val block = maxOf(8, maxOf(bitmap.width, bitmap.height) / 60)
        val small = Bitmap.createScaledBitmap(
            bitmap, maxOf(1, bitmap.width / block), maxOf(1, bitmap.height / block), false
        )
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, false)
    }

    /** Halves the picture four times with filtering, then scales it back up smoothly. */
    @Suppress("UNUSED_PARAMETER")
    fun createBlurBitmap(context: Context, bitmap: Bitmap): Bitmap {
        var small = bitmap
        // Four halvings leave about a sixteenth: a width of 1080 becomes 540, 270, 135 and then
        // 67, and filtered upscaling smears those pixels into a blur.
        repeat(4) {
            small = Bitmap.createScaledBitmap(small, maxOf(1, small.width / 2), maxOf(1, small.height / 2), true)
        }
        return Bitmap.createScaledBitmap(small, bitmap.width, bitmap.height, true)
    }
}
