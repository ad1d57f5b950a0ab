/*
 * Mirrors a bitmap into a new bitmap of the same width, height and config by drawing the source
 * once through a flip matrix; the source is only read.
 */
package app.bitmap

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint

class BitmapFlipper {

    companion object Flipper {
        fun flip(src: Bitmap, horizontal: Boolean): Bitmap {
            val out = Bitmap.createBitmap(src.width, src.height, src.config)
            val canvas = Canvas(out)
            val paint = Paint()
            val matrix = Matrix()
            if (horizontal) {
                matrix.setScale(-1f, 1f)
                // Translating by width after the -1 scale maps x to width - x, so the pixel column
                // [0,1] lands on [width-1, width].
                matrix.postTranslate(src.width.toFloat(), 0f)
            } else {
                matrix.setScale(1f, -1f)
                matrix.postTranslate(0f, src.height.toFloat())
            }
            canvas.drawBitmap(src, matrix, paint)
            return out
        }

    }
}
