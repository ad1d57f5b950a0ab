/*
 * Gets the user's approval for screen capture and passes it to FloatButtonService. initView checks
 * the runtime permissions chosen by SDK level, then either goes straight to init or asks for them.
 * The permission callbacks check again and either call init or finish. init may first show a
 * one-time guide for long screenshots; startScreenCapture then opens the system capture prompt
 * under request code 44, and onActivityResult forwards the returned Intent and result code to the
 * service before finishing. Every string constant is rebuilt at run time by decode from one shared
 * short table.
 */
package com.belnofen.click.ido.screenshot.activity

import config.ConfigManager
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.os.Build
import android.view.View
import android.widget.Toast
import app.binding.ActivityGetMediaBinding
import app.bitmap.DialogHelper
import app.bitmap.SettingsKeys
import com.zenvivel.umlibrary.UMPostUtils
import com.belnofen.click.ido.screenshot.base.BaseActivity
import com.belnofen.click.ido.screenshot.service.FloatButtonService

class GetMediaProjectionActivity : BaseActivity<ActivityGetMediaBinding>() {

    /**
     * Null until startScreenCapture sets it, which happens just before its only use, so the !!
     * there cannot see null.
     */
    private var projectionManager: MediaProjectionManager? = null

    override fun initView() {
        // Below SDK 33 and from 33 on, a different decoded permission string is checked; when
        // permissions are missing, requestAppPermissions runs and the callbacks further down lead
        // back to init.
        if (ConfigManager.getInstance().hasPermissionsAll(applicationContext, if (Build.VERSION.SDK_INT < 33) decode(194, 234, 2206) else decode(234, 270, 7827))) {
            init()
        } else {
            requestAppPermissions()
        }
    }

    /** The permissions requestAppPermissions asks for on the running SDK (base set below 33). */
    private fun hasAskedPermissions() = ConfigManager.getInstance().hasPermissionsAll(applicationContext,
        *if (Build.VERSION.SDK_INT < 33) getBasePermissions() else arrayOf(decode(234, 270, 7827)))

    private fun init() {

        // This boolean extra defaults to false, so an intent without it skips the guide and
        // captures at once.
        val longScreenShot = intent.getBooleanExtra(decode(0, 7, 30437), false)
        // The guide appears at most once per install state: only for a long screenshot while the
        // stored flag is unset, and the flag is set only after the dialog's action runs.
        if (longScreenShot && !SettingsKeys.isLongGuideShown(applicationContext)) {
            UMPostUtils.onEvent(applicationContext, decode(25, 54, 28965))
            DialogHelper.showLongGuideDialog(this) {
                DialogHelper.dismiss()
                SettingsKeys.setLongGuideShown(applicationContext, true)
                // Capture starts only from the dialog callback, after the flag is saved, so the
                // prompt never opens behind the guide.
                startScreenCapture()
            }
        } else {
            startScreenCapture()
        }

    }

    private fun startScreenCapture() {
        // The service is looked up through the application context, and the result is cast to
        // MediaProjectionManager.
        projectionManager = application.getSystemService(decode(54, 70, 6866)) as MediaProjectionManager
        // Request code 44 must match the check in onActivityResult, or the result would be
        // ignored.
        startActivityForResult(
            projectionManager!!.createScreenCaptureIntent(),
            44
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 44) {
            // If the user cancels, or no data comes back, nothing is started and the activity just
            // closes.
            if (resultCode == RESULT_OK && data != null) {
                val intent = Intent(applicationContext, FloatButtonService::class.java)
                // Both the prompt's Intent and RESULT_OK go to the service under two decoded extra
                // keys, which the service must read with the same names.
                intent.putExtra(decode(270, 281, -32374), data)
                intent.putExtra(decode(281, 292, -26795), resultCode)
                // From API 26 on, startForegroundService is used, and the platform then expects
                // the started service to call startForeground soon after.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    applicationContext.startForegroundService(intent)
                } else applicationContext.startService(intent)
                finish()
            } else {
                finish()
            }
        }
        // Runs for every request code and turns off the transition animation so the activity
        // closes without a visible change.
        overridePendingTransition(0, 0)
    }

    /**
     * 权限申请
     * @param requestCode   请求码
     * @param permissions   权限组
     */
    override fun onPermissionsGranted(requestCode: Int, permissions: List<String>) {
        super.onPermissionsGranted(requestCode, permissions)
        // Reaching this callback does not imply every permission asked for was granted, so
        // they are checked again: capture goes on when they are, else the activity ends.
        if (!hasAskedPermissions()) {
            Toast.makeText(
                applicationContext,
                decode(183, 189, 737),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        } else init()
    }

    override fun onPermissionsDenied(requestCode: Int, permissions: List<String>) {
        super.onPermissionsDenied(requestCode, permissions)
        // When the permissions asked for are granted, onPermissionsGranted (called first)
        // has gone on already; else the activity ends instead of staying without a capture.
        if (!hasAskedPermissions()) finish()
    }

    /**
     * Inflates this activity's view binding from its own layoutInflater.
     */
    override fun createBinding(): ActivityGetMediaBinding {
        return ActivityGetMediaBinding.inflate(layoutInflater)
    }

    companion object {
        /**
         * Holds all strings in this class back to back; each decode call reads one slice of it,
         * given by a start and end index.
         */
        private val encodedStrings = shortArrayOf(
            30348, 30358, 30394, 30345, 30346, 30347, 30338, 26720, 26737, 26737, 26733,
            26728, 26722, 26720, 26741, 26728, 26734, 26735, 26690, 26734, 26735, 26741,
            26724, 26745, 26741, 29001, 29002, 29003, 28994, 29050, 29014, 28998, 29015,
            28992, 28992, 29003, 29014, 29005, 29002, 29009, 29050, 29005, 28992, 29001,
            29013, 29050, 29013, 29002, 29013, 29050, 29014, 29005, 29002, 29010, 6847,
            6839, 6838, 6843, 6835, 6797, 6818, 6816, 6845, 6840, 6839, 6833,
            6822, 6843, 6845, 6844, 1690, 1665, 1688, 1688, 1748, 1687, 1685,
            1690, 1690, 1691, 1664, 1748, 1686, 1681, 1748, 1687, 1685, 1671,
            1664, 1748, 1664, 1691, 1748, 1690, 1691, 1690, 1753, 1690, 1665,
            1688, 1688, 1748, 1664, 1677, 1668, 1681, 1748, 1685, 1690, 1680,
            1670, 1691, 1693, 1680, 1754, 1689, 1681, 1680, 1693, 1685, 1754,
            1668, 1670, 1691, 1694, 1681, 1687, 1664, 1693, 1691, 1690, 1754,
            1721, 1681, 1680, 1693, 1685, 1700, 1670, 1691, 1694, 1681, 1687,
            1664, 1693, 1691, 1690, 1721, 1685, 1690, 1685, 1683, 1681, 1670,
            1336, 1316, 1317, 1343, 1384, 1404, 8345, 8328, 8328, 8340, 8337, 8347,
            8345, 8332, 8337, 8343, 8342, 8379, 8343, 8342, 8332, 8349, 8320, 8332,
            7570, 7559, 7568, 7567, 7569, -32426, 20791, 26018, -27471, 23504,
            -28732, 9330, 9319, 9328, 9327, 9329, 2303, 2288,
            2298, 2284, 2289, 2295, 2298, 2224, 2286, 2299, 2284
        ,
            2291, 2295, 2285, 2285, 2295, 2289, 2288, 2224, 2252,
             2267, 2271, 2266, 2241, 2267, 2246, 2250, 2267, 2252,
            2256, 2271, 2258, 2241, 2253, 2250, 2257, 2252, 2271, 2265,
            2267, 7922, 7933, 7927, 7905, 7932, 7930, 7927, 7869, 7907,
            7926, 7905, 7934, 7930, 7904, 7904, 7930, 7932, 7933, 7869,
            7873, 7894, 7890, 7895, 7884, 7902, 7894, 7895, 7898, 7890,
            7884, 7898, 7902, 7890, 7892, 7894, 7872, -32285, -32284,
            -32258, -32273, -32284, -32258, -32299, -32274, -32277, -32258, -32277,
            -26820, -26821, -26847, -26832, -26821, -26847, -26870, -26826, -26822, -26831,
            -26832,5048, 5055, 5047, 5053, 5040, 5029, 5044, 5113, 5053, 5040,
            5032, 5054, 5028, 5029, 5016, 5055, 5047, 5053, 5040, 5029,
            5044, 5027, 5112
            )


        /**
         * Each short is XORed with key and cast to Char, which keeps only the low 16 bits, so
         * negative keys and entries still give valid chars. For example, decode(270, 281, k) gives
         * an 11-char string built from indices 270 through 280. When start equals end, the result
         * is empty, and an end past the table's size throws.
         */
        private fun decode(start: Int, end: Int, key: Int): String {
            val chars = CharArray(end - start)
            for (i in 0 until end - start) {
                chars[i] = (encodedStrings[start + i].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }
}
