/*
 * show and hide add and remove the window, while disable and resume only stop and restart
 * reporting. getOffset reads the window's screen top while it is attached and keeps that value for
 * later.
 */
package floatwindow

import android.annotation.SuppressLint
import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

/**
 * A one-pixel window at the top left that watches touches anywhere on the screen during a long
 * screenshot: each touch, while enabled, is reported to the touch listener. The touches still
 * reach the app beneath.
 */
@SuppressLint("ClickableViewAccessibility")
class TouchWindow(context: Context) {
    private val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    private val view = View(context)
    /**
     * Not-touch-modal lets touches outside the window go to the windows behind it, and
     * watch-outside-touch sends this view an ACTION_OUTSIDE for each such touch.
     */
    private val params = overlayParams(
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
    ).apply {
        // One pixel, so almost no touch lands on the window itself.
        width = 1
        height = 1
    }
    private var listener: (() -> Unit)? = null
    private var enabled = true
    private var offset = 0

    init {
        view.setOnTouchListener { _, event ->
            if (event.actionMasked == MotionEvent.ACTION_OUTSIDE && enabled) listener?.invoke()
            // Returning false leaves the event unconsumed. Only ACTION_OUTSIDE is reported, and it
            // marks where a touch starts, not a whole gesture.
            false
        }
    }

    fun setTouchListener(listener: () -> Unit) {
        this.listener = listener
    }

    /** Adds the window, reporting touches again. */
    fun show() {
        enabled = true
        windowManager.addOnce(view, params)
    }

    fun hide() {
        // The offset is read before removal, while the view still has a position on screen.
        getOffset()
        windowManager.removeIfAdded(view)
    }

    /** Stops reporting touches until [resume]. */
    fun disable() {
        enabled = false
    }

    fun resume() {
        enabled = true
    }

    /**
     * How far down the screen the window sits: the height of the system bar above the app's
     * area, which is the same in every frame of a long screenshot. Once hidden, where it last sat.
     */
    fun getOffset(): Int {
        if (view.isAttachedToWindow) {
            val location = IntArray(2)
            view.getLocationOnScreen(location)
            offset = location[1]
        }
        return offset
    }
}
