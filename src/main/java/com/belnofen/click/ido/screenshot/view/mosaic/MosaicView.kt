/*
 * Strokes are kept in picture pixels. Touches are mapped from view coordinates through bounds,
 * which onLayout fits and centres, into the layer's coordinates. Each Stroke keeps its own path,
 * effect and width, so undo can rebuild the layer from the strokes that remain. Without a layer,
 * touches are taken but ignored.
 */
package com.belnofen.click.ido.screenshot.view.mosaic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.belnofen.click.ido.screenshot.view.mosaic.MosaicBitmaps.Effect

/**
 * Mosaic brush over the picture. Strokes reveal the chosen effect image on a transparent layer
 * the size of the picture; the layer is shown fitted and centred in the view, as the picture is,
 * and [getMosaicBit] hands it over to be merged into the picture.
 */
class MosaicView : View {
    /**
     * Effect and width are fixed when the stroke starts, so changing them later alters only new
     * strokes.
     */
    private class Stroke(val path: Path, val effect: Effect, val width: Float)

    private var effectBitmaps: Map<Effect, Bitmap> = emptyMap()
    private var effect = Effect.PIXEL
    private var brushWidth = 0f
    private var layer: Bitmap? = null
    private var layerCanvas: Canvas? = null
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    private val bounds = Rect()
    private var isOperation = false
    private var path: Path? = null
    private val strokes = ArrayList<Stroke>()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setIsOperation(operation: Boolean) {
        isOperation = operation
    }

    fun hasMosaic(): Boolean = strokes.isNotEmpty()

    /** The effect images by effect, each the size of the picture. */
    fun setMosaicResource(resources: HashMap<Effect, Bitmap>) {
        effectBitmaps = resources
    }

    /** Brush width in picture pixels. */
    fun setMosaicBrushWidth(width: Int) {
        brushWidth = width.toFloat()
    }

    fun setMosaicEffect(effect: Effect) {
        this.effect = effect
    }

    /** Sizes the layer to the picture; a picture of another size starts an empty layer. */
    fun setMosaicBackgroundResource(bitmap: Bitmap) {
        // A picture of the same size keeps the layer and its strokes. A picture of another size
        // goes through release, which recycles the old layer and drops its strokes; requestLayout
        // then lets onLayout fit bounds to the new aspect.
        if (layer == null || bitmap.width != bitmapWidth || bitmap.height != bitmapHeight) {
            release()
            bitmapWidth = bitmap.width
            bitmapHeight = bitmap.height
            layer = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
            layerCanvas = Canvas(layer!!)
        }
        requestLayout()
        invalidate()
    }

    /**
     * The layer itself is returned, so later strokes, undo and release change or recycle what the
     * caller holds.
     */
    fun getMosaicBit(): Bitmap? = layer

    fun undo() {
        if (strokes.isEmpty()) return
        strokes.removeAt(strokes.size - 1)
        // Strokes cover pixels rather than add to them, so one stroke cannot be taken off alone;
        // the layer is cleared and the others are drawn again in order.
        layer?.eraseColor(Color.TRANSPARENT)
        for (stroke in strokes) drawStroke(stroke)
        invalidate()
    }

    fun release() {
        layer?.recycle()
        layer = null
        layerCanvas = null
        strokes.clear()
    }

    private fun drawStroke(stroke: Stroke) {
        // With no image for the stroke's effect nothing is drawn, though the stroke stays in the
        // list.
        val source = effectBitmaps[stroke.effect] ?: return
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        paint.style = Paint.Style.STROKE
        paint.strokeJoin = Paint.Join.ROUND
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = stroke.width
        // The effect image is the layer's size and the layer canvas is unscaled, so the shader
        // puts effect pixel (x, y) exactly under layer pixel (x, y).
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        layerCanvas?.drawPath(stroke.path, paint)
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // While off, the touch is left to the views beneath.
        if (!isOperation) return false
        // The touch is taken but ignored before a layer and a layout exist; a zero bounds width
        // would make ratio zero and the division below infinite.
        if (layer == null || bounds.width() == 0) return true
        // One ratio serves both axes because onLayout keeps the picture's aspect. With 1080
        // picture pixels in bounds 540 wide placed at (0, 100), a touch at (200, 300) maps to
        // (400, 400).
        val ratio = bounds.width().toFloat() / bitmapWidth
        val x = (event.x - bounds.left) / ratio
        val y = (event.y - bounds.top) / ratio
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // A touch without moving leaves a dot: a zero-length line with round caps.
                path = Path().apply { moveTo(x, y); lineTo(x, y) }
                strokes.add(Stroke(path!!, effect, brushWidth))
            }
            MotionEvent.ACTION_MOVE -> path?.lineTo(x, y)
            else -> path = null
        }
        // Up, cancel and any other action set path to null above, so only down and move draw.
        if (path != null) {
            // The stroke in progress is drawn again whole; it copies the same effect pixels each
            // time, so the layer ends up as if it were drawn once.
            drawStroke(strokes[strokes.size - 1])
            invalidate()
        }
        return true
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            val w = right - left
            val h = bottom - top
            // A 1080 x 1920 view and a 1080 x 2400 picture give ratio 0.8, so 864 x 1920 and
            // bounds (108, 0, 972, 1920).
            val ratio = minOf(w.toFloat() / bitmapWidth, h.toFloat() / bitmapHeight)
            val dw = (bitmapWidth * ratio).toInt()
            val dh = (bitmapHeight * ratio).toInt()
            bounds.set((w - dw) / 2, (h - dh) / 2, (w - dw) / 2 + dw, (h - dh) / 2 + dh)
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // A null source rect scales the whole layer into bounds.
        layer?.let { canvas.drawBitmap(it, null, bounds, null) }
    }
}
