/*
 * Lets the user draw freehand strokes into an offscreen bitmap whose size comes from
 * setBitmapSize. onLayout scales that bitmap to fit the view, centers it, and stores the result in
 * bounds. Touches are handled only while isOperation is true. Each touch is converted from view to
 * bitmap coordinates and drawn live into the bitmap. On release the stroke is stored with a
 * snapshot of the paint, so undo can allocate a blank bitmap and replay the remaining strokes.
 * setBitmapSize must run before drawing, because the touch path writes through canvas.
 */
package com.belnofen.click.ido.screenshot.view.paint

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import java.util.concurrent.CopyOnWriteArrayList

/**
 * 画笔view
 */
class PaintView : View {
    private var paint: Paint? = null
    private var bitmap: Bitmap? = null
    private var canvas: Canvas? = null
    /**
     * Inset on every side used by onLayout; initPaint derives it from strokeDp, which is 0, so it
     * is 0.
     */
    private var padding = 0
    private var lastX = 0f
    private var lastY = 0f
    private var isOperation = false
    private var path: Path? = null
    /**
     * Replacing the bitmap here also rebuilds canvas on it. The old bitmap is not recycled, and
     * bitmapWidth/bitmapHeight are not changed.
     */
    var paintBit: Bitmap?
        get() = bitmap
        set(value) {
            bitmap = value
            canvas = if (value != null) Canvas(value) else null
        }
    private var strokeDp = 0
    private var bitmapWidth = 0
    private var bitmapHeight = 0
    /**
     * View-space rectangle where the bitmap is drawn; touches are mapped back through it.
     */
    private var bounds: Rect? = null
    /**
     * True when the latest touch point falls outside bounds.
     */
    private var outside = false
    /**
     * Copy-on-write, so redrawStrokes iterates a snapshot even if the list changes meanwhile.
     */
    private val strokes = CopyOnWriteArrayList<StrokeRecord>()
    /**
     * Copies the current settings so that later setColor/setWidth calls do not alter strokes
     * already recorded.
     */
    private fun createStrokePaint(): Paint {
        val p = Paint()
        p.color = paint!!.color
        p.isAntiAlias = paint!!.isAntiAlias
        p.strokeJoin = paint!!.strokeJoin
        p.strokeCap = paint!!.strokeCap
        p.style = paint!!.style
        p.strokeWidth = paint!!.strokeWidth
        return p
    }

    fun hasStrokes(): Boolean {
        return strokes.size > 0
    }

    /**
     * Rounds to the nearest pixel, e.g. 2dp at density 2.75 gives 5.5, which becomes 6.
     */
    private fun dpToPx(dp: Int): Int {
        val res = context.resources
        val px = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, dp.toFloat(), res.displayMetrics
        )
        return Math.round(px)
    }

    private fun redrawStrokes(canvas: Canvas, list: CopyOnWriteArrayList<StrokeRecord>) {
        for (r in list) {
            canvas.drawPath(r.path, r.paint)
        }
    }

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint!!.color = Color.RED
        paint!!.isAntiAlias = true
        paint!!.strokeJoin = Paint.Join.ROUND
        paint!!.strokeCap = Paint.Cap.ROUND
        paint!!.style = Paint.Style.STROKE
        padding = dpToPx(strokeDp)
        bounds = Rect()
    }

    /**
     * requestLayout makes onLayout recompute bounds for the new aspect ratio; the bitmap is
     * replaced with a blank one.
     */
    fun setBitmapSize(width: Int, height: Int) {
        bitmapWidth = width
        bitmapHeight = height
        resetBitmap()
        requestLayout()
        invalidate()
    }

    /**
     * Recycles the current bitmap and allocates a blank one at the stored size;
     * Bitmap.createBitmap throws unless both sizes are positive.
     */
    private fun resetBitmap() {
        if (bitmap != null && !bitmap!!.isRecycled) {
            bitmap!!.recycle()
        }
        invalidate()
        allocateBitmap()
    }

    private fun allocateBitmap() {
        bitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888)
        canvas = Canvas(bitmap!!)
    }

    val bitmapWidthSize: Int
        get() = bitmapWidth
    val bitmapHeightSize: Int
        get() = bitmapHeight

    /**
     * 清除画布内容
     */
    fun clear() {
        if (bitmap != null && !bitmap!!.isRecycled) {
            bitmap!!.recycle()
        }
        bitmap = null
        canvas = null
        // With bitmap null, onDraw draws nothing until setBitmapSize or paintBit supplies one.
        invalidate()
        strokes.clear()
    }

    /**
     * Drops the newest stroke, starts from a blank bitmap and replays all remaining strokes in
     * order.
     */
    fun undo() {
        if (strokes.size > 0) {
            strokes.removeAt(strokes.size - 1)
            resetBitmap()
            redrawStrokes(canvas!!, strokes)
            invalidate()
        }
    }

    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        // Returning false leaves the event unconsumed, so views behind this one receive it.
        if (!isOperation) {
            return isOperation
        }
        var flag = super.onTouchEvent(event)
        var x = event.x
        var y = event.y
        val ix = x.toInt()
        val iy = y.toInt()
        // Until a bitmap size is set, every event is consumed without drawing.
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            if (bounds!!.left <= ix && bounds!!.right >= ix && bounds!!.top <= iy && bounds!!.bottom >= iy) {
                outside = false
            } else {
                outside = true
            }
            // Width alone suffices because onLayout scales both axes by the same factor. Example:
            // bounds.left 100, bounds width 540, bitmap width 1080 gives ratio 0.5, so a touch at
            // x 370 maps to (370 - 100) / 0.5 = 540.
            val widthRatio = (bounds!!.right - bounds!!.left).toFloat() / bitmapWidth
            val ratio = widthRatio
            // 将触摸点换算为位图坐标
            x = ((ix - bounds!!.left) / ratio).toInt().toFloat()
            y = ((iy - bounds!!.top) / ratio).toInt().toFloat()
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    path = Path()
                    path!!.moveTo(x, y)
                    lastX = x
                    lastY = y
                    flag = true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Starting a new subpath skips the part of the stroke outside the bitmap
                    // instead of joining across it.
                    if (outside) {
                        path?.moveTo(x, y)
                    } else {
                        path!!.lineTo(x, y)
                        canvas!!.drawPath(path!!, paint!!)
                        lastX = x
                        lastY = y
                        postInvalidate()
                        flag = true
                    }
                }
                MotionEvent.ACTION_UP -> {
                    if (path != null) {
                        // The stroke is recorded with a paint copy so undo replays it with the
                        // colour and width it had.
                        strokes.add(StrokeRecord(path!!, createStrokePaint()))
                        canvas!!.drawPath(path!!, paint!!)
                        postInvalidate()
                        flag = false
                    }
                }
            }
            return flag
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (bitmap != null) {
            // A null source rect scales the whole bitmap into bounds.
            canvas.drawBitmap(bitmap!!, null, bounds!!, null)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (bitmap != null && !bitmap!!.isRecycled) {
            bitmap!!.recycle()
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Worked example: view 1080x1920, bitmap 1080x2400, padding 0 gives ratios 1.0 and 0.8.
        // The smaller, 0.8, is kept, so dw=864 and dh=1920. Centering gives bounds (108, 0, 972,
        // 1920).
        if (bitmapWidth > 0 && bitmapHeight > 0) {
            val w = right - left
            val h = bottom - top
            val ratio: Float
            val startX: Int
            val startY: Int
            var dw: Int
            var dh: Int
            dw = w - padding * 2
            dh = h - padding * 2
            val initRatioX = dw.toFloat() / bitmapWidth
            val initRatioY = dh.toFloat() / bitmapHeight
            ratio = if (initRatioX < initRatioY) initRatioX else initRatioY
            dw = (bitmapWidth * ratio).toInt()
            dh = (bitmapHeight * ratio).toInt()
            startX = (w - dw) / 2
            startY = (h - dh) / 2
            // This indexed assignment calls Rect.set(left, top, right, bottom).
            bounds!![startX, startY, dw + startX] = dh + startY
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    fun setColor(color: Int) {
        paint!!.color = color
    }

    fun setIsOperation(g: Boolean) {
        isOperation = g
    }

    /**
     * The width is in pixels and affects only strokes drawn after the call.
     */
    fun setWidth(f: Float) {
        paint!!.strokeWidth = f
    }

    fun getIsOperation(): Boolean? {
        return null
    }
}
