/*
 * Each switch click flips the stored value and then redraws all four switch images from
 * SettingsKeys. onResume redraws them too, which picks up a permission granted in the system
 * settings. The binding exists only between onCreateView and onDestroyView, and showSwitches does
 * nothing outside that span. The remaining rows open mail, the store page or the two legal
 * screens.
 */
package gallery

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.binding.SettingBinding
import app.bitmap.DialogHelper
import app.bitmap.NotificationHelper
import app.bitmap.SettingsKeys
import app.bitmap.ShareHelper
import app.permission.AppInfoUtils
import app.permission.FeedbackMailer
import com.kmfengyejwlkj.hfglpapp.R
import com.zenvivel.dtcommon.privacy.AgreementActivity
import com.zenvivel.dtcommon.privacy.PrivacyPolicyActivity

/**
 * The settings tab: the floating button, notification, sound and vibrate switches (stored in
 * SettingsKeys; the first two are told to FloatButtonService through its receiver), feedback,
 * rating, the two legal pages and the version.
 */
class PermissionFragment : Fragment() {
    private var binding: SettingBinding? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = SettingBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val b = binding!!
        // Settings are read and written through the application context; the activities started
        // below use the fragment's own context.
        val context = requireContext().applicationContext
        b.versionName.text = AppInfoUtils.getVersionName(context)
        b.switchOne.setOnClickListener {
            // The new state is the opposite of the stored one, and the image is then redrawn from
            // what was stored.
            val on = !SettingsKeys.isFloatButtonEnabled(context)
            SettingsKeys.setFirstOnByDefault(context, on)
            // 0 adds the floating view, 1 removes it
            tellService(if (on) 0 else 1)
            // Turning the button on goes through startPermissionCheck, which also redraws the
            // switches.
            if (on) startPermissionCheck() else showSwitches()
        }
        b.switchTwo.setOnClickListener {
            SettingsKeys.setSecondOnByDefault(context, !SettingsKeys.isNotificationEnabled(context))
            // 3 posts the notification again with the new setting
            tellService(3)
            showSwitches()
        }
        b.switchThree.setOnClickListener {
            SettingsKeys.setThirdOnByDefault(context, !SettingsKeys.isSoundEnabled(context))
            showSwitches()
        }
        b.switchFour.setOnClickListener {
            SettingsKeys.setFirstOffByDefault(context, !SettingsKeys.isVibrateEnabled(context))
            showSwitches()
        }
        b.feedBack.setOnClickListener {
            // R.string.feed_back_mail and the version name are handed to FeedbackMailer together
            // with the activity context.
            FeedbackMailer.sendFeedback(requireContext(), getString(R.string.feed_back_mail),
                AppInfoUtils.getVersionName(context))
        }
        b.evaluate.setOnClickListener {
            try {
                // When no app handles the market scheme, startActivity throws
                // ActivityNotFoundException and a toast is shown instead.
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.packageName)))
            } catch (e: ActivityNotFoundException) {
                Toast.makeText(context, R.string.failed_open_store, Toast.LENGTH_SHORT).show()
            }
        }
        b.privacyPolicy.setOnClickListener { startActivity(Intent(requireContext(), PrivacyPolicyActivity::class.java)) }
        b.userAgreement.setOnClickListener { startActivity(Intent(requireContext(), AgreementActivity::class.java)) }
        showSwitches()
    }

    override fun onResume() {
        super.onResume()
        showSwitches()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The binding refers to views destroyed here; clearing it makes later showSwitches calls
        // return early.
        binding = null
    }

    /**
     * With the floating button on but display over other apps not allowed, asks the user to allow
     * it in the system settings; then shows the switches as stored.
     */
    fun startPermissionCheck() {
        // Returns without a check or a redraw when the fragment is not attached to an activity.
        val activity = activity ?: return
        // The overlay permission exists only from API 23, so older versions skip the dialog. The
        // stored switch is read again, so a button that is off asks for nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && SettingsKeys.isFloatButtonEnabled(activity)
            && !ShareHelper.hasOverlayPermission(activity)
        ) {
            DialogHelper.showConfirmDialog(activity, getString(R.string.window_title), getString(R.string.window_text),
                getString(R.string.ok_text), getString(R.string.cancel_text), true, object : DialogHelper.DialogCallback {
                    override fun onPositiveClick() {
                        DialogHelper.dismiss()
                        // The package URI opens the overlay settings for this app directly.
                        startActivity(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + activity.packageName)))
                    }

                    override fun onNegativeClick() {
                        DialogHelper.dismiss()
                    }
                })
        }
        // Runs whether or not the dialog shows; the stored value stays on even if the user
        // declines.
        showSwitches()
    }

    private fun tellService(type: Int) {
        val context = requireContext()
        // The type selects the command the service runs; the intent itself comes from
        // NotificationHelper.commandIntent.
        context.sendBroadcast(NotificationHelper.commandIntent(context, type))
    }

    private fun showSwitches() {
        val b = binding ?: return
        // The root view's context is used, so this works without requireContext while the binding
        // exists.
        val context = b.root.context
        show(b.switchOne, SettingsKeys.isFloatButtonEnabled(context))
        show(b.switchTwo, SettingsKeys.isNotificationEnabled(context))
        show(b.switchThree, SettingsKeys.isSoundEnabled(context))
        show(b.switchFour, SettingsKeys.isVibrateEnabled(context))
    }

    private fun show(switch: ImageView, on: Boolean) {
        switch.setImageResource(if (on) R.mipmap.switch_on else R.mipmap.switch_off)
    }
}
