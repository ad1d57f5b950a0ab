/*
 * Shared by FloatingButton and TouchWindow. overlayParams gives each overlay window its base
 * params, and the two WindowManager extensions use the view's parent, which is set while the view
 * is a window, to add or remove it at most once.
 */
package floatwindow

import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.WindowManager

/** Layout for a window drawn over other apps, sized to its content, placed from the top left. */
@Suppress("DEPRECATION")
internal fun overlayParams(flags: Int): WindowManager.LayoutParams = WindowManager.LayoutParams(
    WindowManager.LayoutParams.WRAP_CONTENT,
    WindowManager.LayoutParams.WRAP_CONTENT,
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
    else WindowManager.LayoutParams.TYPE_PHONE,
    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or flags,
    PixelFormat.TRANSLUCENT
).apply { gravity = Gravity.TOP or Gravity.START }

/** Adds [view] as its own window unless it is one already. */
internal fun WindowManager.addOnce(view: View, params: WindowManager.LayoutParams) {
    // Adding a view that is already a window throws, so with this check repeated calls do nothing.
    if (view.parent == null) addView(view, params)
}

/** Removes [view]'s window if it has one. */
internal fun WindowManager.removeIfAdded(view: View) {
    if (view.parent != null) removeView(view)
}
