/*
 * Both panels are built in code when the object is made, each with its own layout params. The add
 * and remove methods attach or detach a window once, while show and hide only toggle visibility
 * and keep the window. The bubble's buttons get clicks only through DragListener, which tells a
 * tap from a drag; the bar's buttons use plain click listeners. Taps made before a listener is set
 * are dropped.
 */
package floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import app.bitmap.ScreenUtils
import com.kmfengyejwlkj.hfglpapp.R
import kotlin.math.abs

/**
 * The overlay windows of the capture service: a bubble with a capture and a long-capture button
 * that the user can drag anywhere on the screen, and, during a long screenshot, a bar with
 * cancel and done at the top.
 */
@SuppressLint("ClickableViewAccessibility")
class FloatingButton(private val context: Context) {

    interface FloatClickListener {
        fun onCutBtnClick()
        fun onLongBtnClick()
    }

    interface FloatCompleteListener {
        fun onCancelClick()
        fun onCompleteClick()
    }

    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val density = context.resources.displayMetrics.density
    /**
     * How far, in pixels, a finger may move before a touch becomes a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private var clickListener: FloatClickListener? = null
    private var completeListener: FloatCompleteListener? = null

    private val cutButton = button(R.string.float_capture)
    private val longButton = button(R.string.float_long)
    private val floatView = panel(LinearLayout.VERTICAL, cutButton, longButton)
    /**
     * x and y are the bubble's top-left corner on screen, because overlayParams anchors windows at
     * the top start; DragListener and onConfigurationChanged change them.
     */
    private val floatParams = overlayParams(0)

    private val cancelButton = button(R.string.float_cancel)
    private val doneButton = button(R.string.float_done)
    private val longView = panel(LinearLayout.HORIZONTAL, cancelButton, doneButton)
    /**
     * With horizontal centring, an x of 0 means centred; the bar is never moved.
     */
    private val longParams = overlayParams(0).apply { gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL }

    init {
        val drag = DragListener()
        cutButton.setOnTouchListener(drag)
        longButton.setOnTouchListener(drag)
        cancelButton.setOnClickListener { completeListener?.onCancelClick() }
        doneButton.setOnClickListener { completeListener?.onCompleteClick() }
        // The bubble starts at the right edge, a third of the way down.
        floatView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        floatParams.x = ScreenUtils.getScreenWidth(context) - floatView.measuredWidth
        floatParams.y = ScreenUtils.getScreenHeight(context) / 3
    }

    fun setClickListener(listener: FloatClickListener) {
        clickListener = listener
    }

    fun setCompleteListener(listener: FloatCompleteListener) {
        completeListener = listener
    }

    fun addFloatView() = windowManager.addOnce(floatView, floatParams)

    fun removeFloatView() = windowManager.removeIfAdded(floatView)

    fun showFloatView() {
        floatView.visibility = View.VISIBLE
    }

    fun hideFloatView() {
        floatView.visibility = View.GONE
    }

    fun addLongView() = windowManager.addOnce(longView, longParams)

    fun removeLongView() = windowManager.removeIfAdded(longView)

    fun showLongView() {
        longView.visibility = View.VISIBLE
    }

    fun hideLongView() {
        longView.visibility = View.GONE
    }

    /** Keeps the bubble on screen when the screen turns. */
    fun onConfigurationChanged(configuration: Configuration) {
        // The upper bound is kept at least 0 so the range stays valid when the bubble is wider
        // than the screen, since coerceIn throws when min exceeds max. An x of 2000 left over from
        // landscape, with a portrait width of 1080 and a bubble 180 wide, becomes 900.
        floatParams.x = floatParams.x.coerceIn(0, maxOf(0, ScreenUtils.getScreenWidth(context) - floatView.width))
        floatParams.y = floatParams.y.coerceIn(0, maxOf(0, ScreenUtils.getScreenHeight(context) - floatView.height))
        // The layout is only updated while the bubble is a window; otherwise the new x and y take
        // effect when it is added.
        if (floatView.parent != null) windowManager.updateViewLayout(floatView, floatParams)
    }

    private fun button(text: Int) = TextView(context).apply {
        setText(text)
        setTextColor(Color.WHITE)
        gravity = Gravity.CENTER
        val pad = (10 * density).toInt()
        setPadding(pad, pad, pad, pad)
    }

    private fun panel(orientation: Int, vararg children: View) = LinearLayout(context).apply {
        this.orientation = orientation
        background = GradientDrawable().apply {
            // The literal is a Long in Kotlin because it exceeds Int's range; toInt keeps its 32
            // bits as the colour int.
            setColor(0xB3000000.toInt())
            cornerRadius = 12 * density
        }
        children.forEach { addView(it) }
    }

    /** Drags the bubble; a touch that does not move is a click on the button under it. */
    private inner class DragListener : View.OnTouchListener {
        private var downX = 0f
        private var downY = 0f
        private var startX = 0
        private var startY = 0
        private var dragging = false

        override fun onTouch(v: View, event: MotionEvent): Boolean {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Raw screen coordinates are used because the bubble moves under the finger,
                    // and view coordinates would shift with it. Every down resets the state, so
                    // one listener serves both buttons.
                    downX = event.rawX
                    downY = event.rawY
                    startX = floatParams.x
                    startY = floatParams.y
                    dragging = false
                }
                MotionEvent.ACTION_MOVE -> {
                    val dx = event.rawX - downX
                    val dy = event.rawY - downY
                    // Once past the slop, the touch stays a drag until the next down, and the
                    // bubble follows the full offset, slop included.
                    if (!dragging && (abs(dx) > touchSlop || abs(dy) > touchSlop)) dragging = true
                    if (dragging && floatView.parent != null) {
                        floatParams.x = startX + dx.toInt()
                        floatParams.y = startY + dy.toInt()
                        windowManager.updateViewLayout(floatView, floatParams)
                    }
                }
                // v tells which button was tapped; the long button is the only other view with
                // this listener.
                MotionEvent.ACTION_UP -> if (!dragging) {
                    if (v === cutButton) clickListener?.onCutBtnClick() else clickListener?.onLongBtnClick()
                }
            }
            // Consuming every event keeps move and up events coming to this view.
            return true
        }
    }
}
