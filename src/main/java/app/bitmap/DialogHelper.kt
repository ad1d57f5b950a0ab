package app.bitmap

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.kmfengyejwlkj.hfglpapp.R

/**
 * The app's one dialog at a time: confirm, wait, loading and the long-screenshot guide. Showing a
 * new one closes the one before; [dismiss] closes the current one.
 */
object DialogHelper {

    private var dialog: Dialog? = null

    interface DialogCallback {
        fun onPositiveClick()
        fun onNegativeClick()
    }

    fun showConfirmDialog(
        context: Context, title: String, message: String, positiveText: String, negativeText: String,
        cancelable: Boolean, callback: DialogCallback
    ) {
        show(
            AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(cancelable)
                .setPositiveButton(positiveText) { _, _ -> callback.onPositiveClick() }
                .setNegativeButton(negativeText) { _, _ -> callback.onNegativeClick() }
                .create()
        )
    }

    /** A spinner with [text]; it stays until [dismiss]. */
    fun showWaitDialog(context: Context, text: String) {
        show(progressDialog(context, text, ProgressBar(context)))
    }

    /** A bar with [text]; the returned bar takes progress from 0 to 100. */
    fun showLoadingDialog(context: Context, text: String): ProgressBar? {
        val bar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
        bar.max = 100
        show(progressDialog(context, text, bar))
        return bar
    }

    /** Explains the long screenshot once; its button runs [onStart]. */
    fun showLongGuideDialog(activity: Activity, onStart: () -> Unit) {
        show(
            AlertDialog.Builder(activity).setTitle(R.string.long_guide_title).setMessage(R.string.long_guide_text)
                .setCancelable(false)
                .setPositiveButton(R.string.long_guide_ok) { _, _ -> onStart() }
                .create()
        )
    }

    fun dismiss() {
        val current = dialog ?: return
        dialog = null
        try {
            if (current.isShowing) current.dismiss()
        } catch (e: IllegalArgumentException) {
            // The window was already gone with its activity.
            e.printStackTrace()
        }
    }

    private fun progressDialog(context: Context, text: String, bar: ProgressBar): Dialog {
        val pad = (24 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setPadding(pad, pad, pad, pad)
        val width = if (bar.isIndeterminate) LinearLayout.LayoutParams.WRAP_CONTENT else LinearLayout.LayoutParams.MATCH_PARENT
        layout.addView(bar, LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT))
        val label = TextView(context)
        label.text = text
        label.gravity = Gravity.CENTER
        layout.addView(label)
        return AlertDialog.Builder(context).setView(layout).setCancelable(false).create()
    }

    private fun show(next: Dialog) {
        dismiss()
        dialog = next
        next.show()
    }
}
