/*
 * Shows an adjustable crop frame over the region given to setCropRect, dimming everything outside
 * it and drawing a border, a thirds grid and corner handles. Touches count only after
 * setIsOperation(true): a press on a handle starts a resize, a press inside the frame starts a
 * move, and later move events reshape or shift cropRect while keeping it inside bounds and at
 * least minSize on each side. Handle hit areas are recomputed in draw, so hit testing uses the
 * areas of the last frame drawn.
 */
package com.belnofen.click.ido.screenshot.view.crop

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import com.kmfengyejwlkj.hfglpapp.R

class CropImageView : View {
    private var context: Context? = null
    private lateinit var borderPaint: Paint
    private var cornerTopLeft: Bitmap? = null
    private var cornerTopRight: Bitmap? = null
    private var cornerBottomLeft: Bitmap? = null
    private var cornerBottomRight: Bitmap? = null
    private lateinit var touchTopLeft: RectF
    private lateinit var touchTopRight: RectF
    private lateinit var touchBottomLeft: RectF
    private lateinit var touchBottomRight: RectF
    private var lastX: Float = 0f
    private var lastY: Float = 0f
    /**
     * Dragged handle as returned by hitTestCorner: 1 top-left, 2 top-right, 3 bottom-left, 4
     * bottom-right; read only while mode is modeResize.
     */
    private var activeCorner: Int = 0
    private var mode: Int = modeIdle
    /**
     * The crop result in view coordinates, one RectF changed in place, so a reference taken from
     * outside follows later drags.
     */
    val cropRect: RectF = RectF()
    /**
     * Source rectangle spanning the whole top-left handle bitmap, reused for all four handles.
     */
    private val bitmapBounds: Rect = Rect()
    /**
     * Region the frame may not leave, copied from the argument of setCropRect.
     */
    private val bounds: RectF = RectF()

    private val shadeTop: RectF = RectF()
    private val shadeLeft: RectF = RectF()
    private val shadeRight: RectF = RectF()
    private val shadeBottom: RectF = RectF()
    /**
     * Snapshot taken before each resize or move so a step that breaks the limits can be undone.
     */
    private val previousRect: RectF = RectF()

    private lateinit var maskPaint: Paint
    private lateinit var gridPaint: Paint
    /**
     * False until setIsOperation(true); while false onTouchEvent ignores every event.
     */
    private var isOperation: Boolean = false

    /**
     * Smallest frame width and height in pixels, and how far each handle area reaches into the
     * frame.
     */
    private val minSize = 40
    private val touchPadding = 5

    constructor(context: Context) : super(context) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initialize(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initialize(context)
    }

    /**
     * Splits the frame into thirds; a frame from x 0 to 300 gets vertical lines at 100 and 200,
     * and the height is split the same way.
     */
    private fun drawGrid(canvas: Canvas) {
        var v: Float = cropRect.width() / 3
        canvas.drawLine(cropRect.left + v, cropRect.top, cropRect.left + v, cropRect.bottom, gridPaint)
        canvas.drawLine(cropRect.right - v, cropRect.top, cropRect.right - v, cropRect.bottom, gridPaint)
        v = cropRect.height() / 3
        canvas.drawLine(cropRect.left, cropRect.top + v, cropRect.right, cropRect.top + v, gridPaint)
        canvas.drawLine(cropRect.left, cropRect.bottom - v, cropRect.right, cropRect.bottom - v, gridPaint)
    }

    private fun initialize(context: Context) {
        this.context = context

        maskPaint = Paint()
        // Color.parseColor throws IllegalArgumentException if the string built by decode is not a
        // color.
        maskPaint.color = Color.parseColor(decode(31, 40, 4940))
        maskPaint.isAntiAlias = true

        gridPaint = Paint()
        gridPaint.color = Color.parseColor(decode(40, 49, 7144))
        gridPaint.strokeWidth = 2f
        gridPaint.isAntiAlias = true

        borderPaint = Paint()
        borderPaint.color = Color.BLUE
        borderPaint.strokeWidth = 2f
        borderPaint.isAntiAlias = true
        borderPaint.style = Paint.Style.STROKE

        cornerTopLeft = BitmapFactory.decodeResource(context.getResources(),
            R.mipmap.crop_lift_top
        )
        cornerTopRight = BitmapFactory.decodeResource(context.getResources(),
            R.mipmap.crop_right_top
        )
        cornerBottomLeft = BitmapFactory.decodeResource(context.getResources(),
            R.mipmap.crop_lift_bottom
        )
        cornerBottomRight = BitmapFactory.decodeResource(context.getResources(),
            R.mipmap.crop_right_bottom
        )
        bitmapBounds.set(0, 0, cornerTopLeft!!.getWidth(), cornerTopLeft!!.getHeight())

        // Placeholder areas at the origin until the first draw moves them onto the frame corners.
        touchTopLeft =
            RectF(0f, 0f, minSize.toFloat(), minSize.toFloat())
        touchTopRight = RectF(touchTopLeft)
        touchBottomLeft = RectF(touchTopLeft)
        touchBottomRight = RectF(touchTopLeft)
    }

    /**
     * Returns the first hit in a fixed order, or -1. Order matters on a narrow frame: at width 40
     * the top-left area spans left-5 to left+40 and the top-right left to left+45, so a press in
     * the overlap picks the top-left handle.
     */
    private fun hitTestCorner(x: Float, y: Float): Int {
        if (touchTopLeft.contains(x, y)) {
            return 1
        } else if (touchTopRight.contains(x, y)) {
            return 2
        } else if (touchBottomLeft.contains(x, y)) {
            return 3
        } else if (touchBottomRight.contains(x, y)) {
            return 4
        } else {
            return -1
        }
    }

    /**
     * Puts the dragged corner straight at the finger rather than moving it by a delta; without a
     * ratio clampRect repairs the result, with one the height is derived from the new width.
     */
    private fun resizeCorner(x: Float, y: Float) {
        previousRect.set(cropRect)

        when (activeCorner) {
            1 -> {
                cropRect.left = x
                cropRect.top = y
            }

            2 -> {
                cropRect.right = x
                cropRect.top = y
            }

            3 -> {
                cropRect.left = x
                cropRect.bottom = y
            }

            4 -> {
                cropRect.right = x
                cropRect.bottom = y
            }

            else -> {}
        }

        if (ratio < 0) {
            clampRect()
            invalidate() // Redraw
        } else {
            // With a fixed ratio the height follows the width. Top corners move top and bottom
            // corners move bottom, e.g. width 300 at ratio 1.5 gives height 200.
            when (activeCorner) {
                1, 2 -> cropRect.top = cropRect.bottom - (cropRect.right - cropRect.left) / ratio
                3, 4 -> cropRect.bottom = cropRect.top + (cropRect.right - cropRect.left) / ratio
            }
            // Clipping here would break the proportion, so any violation restores previousRect and
            // the frame stays put until the finger comes back.
            if (cropRect.left < bounds.left
                || cropRect.right > bounds.right
                || cropRect.top < bounds.top
                || cropRect.bottom > bounds.bottom
                || cropRect.width() < minSize
                || cropRect.height() < minSize
            ) {
                cropRect.set(previousRect)
            }
            invalidate() // Redraw
        }
    }

    /**
     * Width-to-height proportion kept by resizeCorner; the default -1, like any negative value,
     * means free resizing. A change leaves the current frame alone and applies from the next
     * resize step.
     */
    var ratio: Float = -1f

    /**
     * Shifts the frame by the finger delta, then slides it back inside bounds side by side without
     * resizing; with bounds.left 0, a frame pushed to left -15 moves right by 15.
     */
    private fun moveCropRect(dX: Float, dY: Float) {
        previousRect.set(cropRect)

        translate(cropRect, dX, dY)

        // Edge snapping
        var diff = bounds.left - cropRect.left
        if (diff > 0) translate(cropRect, diff, 0f)

        diff = bounds.right - cropRect.right
        if (diff < 0) translate(cropRect, diff, 0f)

        diff = bounds.top - cropRect.top
        if (diff > 0) translate(cropRect, 0f, diff)

        diff = bounds.bottom - cropRect.bottom
        if (diff < 0) translate(cropRect, 0f, diff)

        invalidate()
    }

    /**
     * A too-small axis gets both edges back from previousRect, then each edge is clipped to
     * bounds. Dragging left to 20 with right at 50 gives width 30, under 40, so both return to
     * their earlier values.
     */
    private fun clampRect() {
        if (cropRect.width() < minSize) {
            cropRect.left = previousRect.left
            cropRect.right = previousRect.right
        }

        if (cropRect.height() < minSize) {
            cropRect.top = previousRect.top
            cropRect.bottom = previousRect.bottom
        }

        if (cropRect.left < bounds.left) cropRect.left = bounds.left
        if (cropRect.right > bounds.right) cropRect.right = bounds.right
        if (cropRect.top < bounds.top) cropRect.top = bounds.top
        if (cropRect.bottom > bounds.bottom) cropRect.bottom = bounds.bottom
    }

    /**
     * Lays out handle areas from cropRect, then paints handles, shade, border and grid in that
     * order, so later layers cover earlier ones.
     */
    override fun draw(canvas: Canvas) {
        super.draw(canvas)

        val width = getWidth()
        val height = getHeight()
        if (width <= 0 || height <= 0) return

        // Each area reaches touchPadding outside the frame and minSize inside; with left and top
        // at 100 the top-left area spans 95 to 140 on both axes.
        touchTopLeft.set(
            cropRect.left - touchPadding,
            cropRect.top - touchPadding,
            cropRect.left + minSize,
            cropRect.top + minSize
        )
        touchTopRight.set(
            cropRect.right - minSize,
            cropRect.top - touchPadding,
            cropRect.right + touchPadding,
            cropRect.top + minSize
        )
        touchBottomLeft.set(
            cropRect.left - touchPadding,
            cropRect.bottom - minSize,
            cropRect.left + minSize,
            cropRect.bottom + touchPadding
        )
        touchBottomRight.set(
            cropRect.right - minSize,
            cropRect.bottom - minSize,
            cropRect.right + touchPadding,
            cropRect.bottom + touchPadding
        )


        // Each handle bitmap is stretched over its touch area, so the drawn handle matches what
        // hitTestCorner accepts.
        canvas.drawBitmap(cornerTopLeft!!, bitmapBounds, touchTopLeft, null)
        canvas.drawBitmap(cornerTopRight!!, bitmapBounds, touchTopRight, null)
        canvas.drawBitmap(cornerBottomLeft!!, bitmapBounds, touchBottomLeft, null)
        canvas.drawBitmap(cornerBottomRight!!, bitmapBounds, touchBottomRight, null)


        // Four non-overlapping bands cover everything outside the frame: top and bottom span the
        // full width, left and right only the frame height.
        shadeTop.set(0f, 0f, width.toFloat(), cropRect.top)
        shadeLeft.set(0f, cropRect.top, cropRect.left, cropRect.bottom)
        shadeRight.set(
            cropRect.right,
            cropRect.top,
            width.toFloat(),
            cropRect.bottom
        )
        shadeBottom.set(0f, cropRect.bottom, width.toFloat(), height.toFloat())

        canvas.drawRect(shadeTop, maskPaint)
        canvas.drawRect(shadeLeft, maskPaint)
        canvas.drawRect(shadeRight, maskPaint)
        canvas.drawRect(shadeBottom, maskPaint)

        canvas.drawRect(cropRect.left, cropRect.top, cropRect.right, cropRect.bottom, borderPaint)

        drawGrid(canvas)
    }

    fun getIsOperation(): Boolean? = isOperation

    fun setIsOperation(isOperation: Boolean) {
        this.isOperation = isOperation
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Returning false also refuses ACTION_DOWN, so the rest of the gesture is not delivered to
        // this view.
        if (!isOperation) return isOperation

        // A press on a handle or inside the frame forces true, so the gesture's later events
        // arrive here.
        var handled = super.onTouchEvent(event)

        val action = event.action
        val x = event.x
        val y = event.y

        when (action and MotionEvent.ACTION_MASK) {
            // Handles are tested before the interior, so a press on a handle inside the frame
            // resizes instead of moving.
            MotionEvent.ACTION_DOWN -> {
                val corner = hitTestCorner(x, y)
                if (corner > 0) {
                    activeCorner = corner
                    mode = modeResize
                    handled = true
                } else if (cropRect.contains(x, y)) {
                    mode = modeMove
                    handled = true
                }
            }

            // Resizing uses the absolute touch point; moving uses the distance from the previous
            // event.
            MotionEvent.ACTION_MOVE -> if (mode == modeResize) {
                resizeCorner(x, y)
            } else if (mode == modeMove) {
                moveCropRect(x - lastX, y - lastY)
            }

            MotionEvent.ACTION_UP -> mode = modeIdle
            MotionEvent.ACTION_CANCEL -> mode = modeIdle
        }

        // Stored on every event, ACTION_DOWN included, so the first move delta is measured from
        // the press point.
        lastX = x
        lastY = y

        return handled
    }

    /**
     * Makes rect the limit and starts the frame at 90% of it about its center; bounds 1000 by 500
     * give a frame inset 50 horizontally and 25 vertically.
     */
    fun setCropRect(rect: RectF) {
        bounds.set(rect)
        cropRect.set(rect)
        scale(cropRect, 0.9f)
        invalidate()
    }

    companion object {
        private const val modeIdle = 1
        private const val modeMove = 2
        private const val modeResize = 3

        private fun scale(rect: RectF, scale: Float) {
            scaleAboutCenter(rect, scale, scale)
        }

        /**
         * Moves each edge by half the size change; a factor below 1 gives negative dX and dY,
         * pulling all four edges inward.
         */
        private fun scaleAboutCenter(rect: RectF, sX: Float, sY: Float) {
            val w = rect.width()
            val h = rect.height()
            val dX = (sX * w - w) / 2
            val dY = (sY * h - h) / 2

            rect.left -= dX
            rect.top -= dY
            rect.right += dX
            rect.bottom += dY
        }

        private fun translate(rect: RectF, hDistance: Float, vDistance: Float) {
            rect.left += hDistance
            rect.right += hDistance
            rect.top += vDistance
            rect.bottom += vDistance
        }

        /**
         * Builds a string of toInt - fromInt characters by XOR-ing each entry of encoded from
         * fromInt up to but excluding toInt with num, keeping the low 16 bits.
         */
        private fun decode(fromInt: Int, toInt: Int, num: Int): String {
            val chars = CharArray(toInt - fromInt)
            for (i in 0..<toInt - fromInt) {
                chars[i] = (encoded[fromInt + i].toInt() xor num).toChar()
            }
            return String(chars)
        }

        private val encoded = shortArrayOf(
            2437.toShort(),
            2441.toShort(),
            2440.toShort(),
            2450.toShort(),
            2435.toShort(),
            2462.toShort(),
            2450.toShort(),
            4106.toShort(),
            4102.toShort(),
            4103.toShort(),
            4125.toShort(),
            4108.toShort(),
            4113.toShort(),
            4125.toShort(),
            9429.toShort(),
            9408.toShort(),
            9408.toShort(),
            9414.toShort(),
            9415.toShort(),
            2395.toShort(),
            2391.toShort(),
            2390.toShort(),
            2380.toShort(),
            2397.toShort(),
            2368.toShort(),
            2380.toShort(),
            8774.toShort(),
            8787.toShort(),
            8787.toShort(),
            8789.toShort(),
            8788.toShort(),
            4975.toShort(),
            4878.toShort(),
            4988.toShort(),
            4988.toShort(),
            4988.toShort(),
            4988.toShort(),
            4988.toShort(),
            4988.toShort(),
            4988.toShort(),
            7115.toShort(),
            7081.toShort(),
            7081.toShort(),
            7086.toShort(),
            7086.toShort(),
            7086.toShort(),
            7086.toShort(),
            7086.toShort(),
            7086.toShort(),
            14283.toShort(),
            14281.toShort(),
            14278.toShort(),
            14302.toShort(),
            14281.toShort(),
            14299.toShort(),
            (-17124).toShort(),
            (-17137).toShort(),
            (-17124).toShort(),
            (-17129).toShort(),
            (-17139).toShort(),
            19212.toShort(),
            19227.toShort(),
            19229.toShort(),
            19210.toShort()
        )
    }
}
