/*
 * Shows the gallery's current bitmap full screen as a popup, with close, share, edit and delete
 * actions, and finishes itself if that bitmap is absent. The view model from
 * GalleryViewModelFactory is the shared state: its bitmapLiveData supplies the image, and its
 * cleanup methods run in onDestroy once a delete succeeded. Deleting goes through a confirm dialog
 * whose listener either asks the system through deleteLauncher (API above 29) or deletes directly;
 * both routes set deleted, show a toast and finish. Share and edit also end the popup, share when
 * its result comes back.
 */
package com.belnofen.click.ido.screenshot.activity

import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import app.binding.ScreenshotPopupBinding
import app.bitmap.DialogHelper
import app.bitmap.MediaFileUtils
import app.bitmap.ShareHelper
import app.permission.AutoStartLauncher
import factory.GalleryViewModelFactory
import com.davemorrissey.labs.subscaleview.ImageSource
import com.zenvivel.umlibrary.UMPostUtils
import com.kmfengyejwlkj.hfglpapp.R
import com.belnofen.click.ido.screenshot.base.BaseActivity

class ScreenshotPopupActivity : BaseActivity<ScreenshotPopupBinding>() {
    /**
     * Built on first access, which is the null check in initView, so the popup reads the same
     * bitmapLiveData that the factory's model holds.
     */
    private val viewModel by lazy { GalleryViewModelFactory.create(this) }

    /**
     * Filled from the launching intent only when a bitmap is present; share, edit and both delete
     * routes use it as the file path.
     */
    private var imagePath: String = ""
    /**
     * Set only after a confirmed delete; onDestroy reads it to decide whether the view model must
     * release its resources.
     */
    private var deleted = false
    /**
     * Registered in a field initializer, so registration happens while the activity is being
     * constructed, before it reaches STARTED, which registerForActivityResult requires.
     */
    private val deleteLauncher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result -> onDeleteResult(result) }

    override fun createBinding(): ScreenshotPopupBinding =
        ScreenshotPopupBinding.inflate(layoutInflater)


    override fun initView() {
        // A missing bitmap means there is nothing to show, so the error image and toast are shown
        // and the popup closes without wiring any buttons.
        if (viewModel.bitmapLiveData.value != null) {
            // The launching intent must carry this extra; the !! throws if it is missing.
            imagePath = intent.getStringExtra(decodeString(363, 372, 3413))!!
            init()
        } else {
            binding.popImage.setImage(ImageSource.resource(R.mipmap.img_load_error_bg))
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.load_img_error),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
        // Sent on both branches, including when the popup is about to finish.
        UMPostUtils.onEvent(applicationContext, decodeString(390, 402, 6472))
    }
    private fun init() {
        // The !! holds because init is only reached after initView saw a non-null value.
        binding.popImage.setImage(
            ImageSource.bitmap(
                viewModel.bitmapLiveData.value!!
            )
        )
        // Buttons are wired here rather than in initView, so on the error path none of them react.
        binding.popClose.setOnClickListener(this::onCloseClick)
        binding.popShareLayout.setOnClickListener(this::onShareClick)
        binding.popEditLayout.setOnClickListener(this::onEditClick)
        binding.popDeleteLayout.setOnClickListener(this::onDeleteClick)

    }

    private fun onCloseClick(view: View) {
        finish()
    }
    private fun onShareClick(view: View) {
        UMPostUtils.onEvent(applicationContext, decodeString(344, 363, 26))
        // 222 is the request code that onActivityResult matches to close the popup after sharing.
        ShareHelper.shareFile(this, imagePath, 222)
    }
    private fun onEditClick(view:View){
        // Disabling the layout keeps a second tap from starting another editor before finish takes
        // effect.
        binding.popEditLayout.isEnabled = false
        UMPostUtils.onEvent(applicationContext, decodeString(74, 92, 4140))
        val intent = Intent(this, EditImgActivity::class.java)
        intent.putExtra(decodeString(92, 101, 3704), imagePath)
        intent.putExtra(decodeString(101, 107, 5029), true)  // 添加标记
        startActivity(intent)
        // The popup does not stay behind the editor; returning from it goes to whatever was below
        // this activity.
        finish()
    }

    private fun onDeleteClick(view: View) {
        UMPostUtils.onEvent(applicationContext, decodeString(131, 151, 4254))
        val deleteTitle = resources.getString(R.string.delete_text)
        val deleteTip = resources.getString(R.string.isdelete)
        val deleteOk = resources.getString(R.string.ok_text)
        val deleteCancel = resources.getString(R.string.cancel_text)

        // The false argument and DeleteConfirmListener are handed to DialogHelper; the listener
        // holds the activity so it can reach imagePath, deleteLauncher and deleted.
        DialogHelper.showConfirmDialog(
            this@ScreenshotPopupActivity,
            deleteTitle,
            deleteTip,
            deleteOk,
            deleteCancel,
            false,
            DeleteConfirmListener(this@ScreenshotPopupActivity)
        )
    }

    /**
     * Turns the dialog's confirm and cancel buttons into the delete flow, writing the outcome back
     * into the activity's fields.
     */
    class DeleteConfirmListener(private val activity: ScreenshotPopupActivity) :
        DialogHelper.DialogCallback {
        override fun onPositiveClick() {
            UMPostUtils.onEvent(
                activity.applicationContext,
                decodeString(18, 44, 7521)
            )
            // Above API 29 the request goes through deleteLauncher, and the outcome arrives later
            // in onDeleteResult instead of here.
            if (Build.VERSION.SDK_INT > 29) {
                MediaFileUtils.scanFilesForDeletion(
                    activity.applicationContext,
                    arrayOf(activity.imagePath),
                    activity.deleteLauncher
                )
            } else {
                // Up to API 29 the file is deleted in place; on failure the popup stays open so
                // the user can retry.
                if (MediaFileUtils.deleteAndBroadcast(activity.imagePath, activity.applicationContext)
                ) {
                    activity.deleted = true
                    Toast.makeText(
                        activity.applicationContext,
                        activity.resources.getString(R.string.delete_ok),
                        Toast.LENGTH_SHORT
                    ).show()
                    activity.finish()
                } else {
                    Toast.makeText(
                        activity.applicationContext,
                        activity.resources.getString(R.string.delete_failed),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Dismissed on both branches, including while the system delete request is still
            // pending.
            DialogHelper.dismiss()
        }

        /**
         * Cancelling only logs the event and closes the dialog; the image and activity stay as
         * they are.
         */
        override fun onNegativeClick() {
            UMPostUtils.onEvent(
                activity.applicationContext,
                decodeString(62, 88, 2790)
            )
            DialogHelper.dismiss()
        }

        companion object {
            private val ENCODED_STRINGS = shortArrayOf(
                2764, 2781, 2781, 2753, 2756, 2766, 2764, 2777, 2756, 2754, 2755, 2798, 2754, 2755,
                2777, 2760, 2773, 2777, 7441, 7443, 7428, 7447, 7432, 7428, 7446, 7486, 7429, 7428, 7437, 7428, 7445, 7428,
                7486, 7441, 7438, 7441, 7444, 7441, 7486, 7426, 7437, 7432, 7426, 7434, 8521, 8536, 8536, 8516, 8513, 8523,
                8521, 8540, 8513, 8519, 8518, 8555, 8519, 8518, 8540, 8525, 8528, 8540, 2710, 2708, 2691, 2704, 2703, 2691,
                2705, 2745, 2693, 2695, 2696, 2693, 2691, 2698, 2745, 2710, 2697, 2710, 2707, 2710, 2745, 2693, 2698, 2703,
                2693, 2701
            )

            // 按区间异或解码字符串
            private fun decodeString(start: Int, end: Int, key: Int): String {
                // Output length is end minus start, so decodeString(10, 13, k) yields three chars
                // from indices 10, 11 and 12; end must not exceed the array size.
                val chars = CharArray(end - start)
                for (index in 0 until end - start) {
                    // Each stored short is XORed with the same key and the low 16 bits become the
                    // char.
                    chars[index] = (ENCODED_STRINGS[start + index].toInt() xor key).toChar()
                }
                return String(chars)
            }
        }
    }

    private fun onDeleteResult(result: ActivityResult) {
        // Any other result code, such as the user declining the system prompt, leaves the popup
        // open and deleted false.
        if (result.resultCode == RESULT_OK) {
            deleted = true
            Toast.makeText(
                applicationContext,
                resources.getString(R.string.delete_ok),
                Toast.LENGTH_SHORT
            ).show()
            finish()
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the share request code closes the popup; other results are left to the base
        // handling.
        if (requestCode == 222) {
            finish()
        }
    }

    override fun onDestroy() {
        // 文件已删除时，通知 viewModel 释放资源
        if (deleted) {
            // The delayed cleanup with 1600 is used only when AutoStartLauncher reports a
            // supported brand and the device is on API 26 or later; otherwise cleanup runs at
            // once.
            if (AutoStartLauncher.isSupportedBrand() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                viewModel.scheduleCleanup(applicationContext,1600)
            } else {
                viewModel.cleanup(applicationContext)
            }
        }
        super.onDestroy()
    }

    /**
     * Reruns the same setup as the first launch, rewiring the image and buttons, but only for a
     * non-null intent.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            initView()
        }
    }

    /**
     * UMPostUtils pause and resume calls are paired so each visible period of the activity is
     * reported.
     */
    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    companion object {
        private val ENCODED_STRINGS = shortArrayOf(
            625, 614, 612, 618, 624, 631, 614, 625, 581, 620, 625, 578, 608, 631, 618, 629, 618,
            631, 634, 593, 614, 624, 630, 623, 8741, 547, 613, 618, 621, 618, 624, 619, 555, 554, 521, 547, 547, 547,
            547, 547, 547, 547, 547, 638, 521, 547, 547, 547, 547, 638, 8837, 8857, 8856, 8834, 8917, 8897, 6821, 6836,
            6836, 6824, 6829, 6823, 6821, 6832, 6829, 6827, 6826, 6791, 6827, 6826, 6832, 6817, 6844, 6832, 4188, 4190,
            4169, 4186, 4165, 4169, 4187, 4211, 4169, 4168, 4165, 4184, 4211, 4175, 4160, 4165, 4175, 4167, 3601, 3605,
            3609, 3615, 3613, 3606, 3609, 3605, 3613, 5068, 5078, 5114, 5077, 5066, 5077, 6003, 5999, 5998, 6004, 5923,
            5943, 1013, 996, 996, 1016, 1021, 1015, 1013, 992, 1021, 1019, 1018, 983, 1019, 1018, 992, 1009, 1004, 992,
            4334, 4332, 4347, 4328, 4343, 4347, 4329, 4289, 4346, 4347, 4338, 4347, 4330, 4347, 4289, 4349, 4338, 4343,
            4349, 4341, 6175, 6152, 6174, 6146, 6168, 6175, 6158, 6152, 6174, 6211, 6154, 6152, 6169, 6206, 6169, 6175,
            6148, 6147, 6154, 6213, 6207, 6211, 6174, 6169, 6175, 6148, 6147, 6154, 6211, 6153, 6152, 6145, 6152, 6169,
            6152, 6194, 6169, 6152, 6165, 6169, 6212, 1341, 1322, 1340, 1312, 1338, 1341, 1324, 1322, 1340, 1377, 1320,
            1322, 1339, 1308, 1339, 1341, 1318, 1313, 1320, 1383, 1309, 1377, 1340, 1339, 1341, 1318, 1313, 1320, 1377,
            1318, 1340, 1323, 1322, 1315, 1322, 1339, 1322, 1382, 837, 850, 836, 856, 834, 837, 852, 850, 836, 793, 848,
            850, 835, 868, 835, 837, 862, 857, 848, 799, 869, 793, 836, 835, 837, 862, 857, 848, 793, 856, 860, 872,
            835, 850, 847, 835, 798, 5256, 5279, 5257, 5269, 5263, 5256, 5273, 5279, 5257, 5332, 5277, 5279, 5262, 5289,
            5262, 5256, 5267, 5268, 5277, 5330, 5288, 5332, 5257, 5262, 5256, 5267, 5268, 5277, 5332, 5273, 5275, 5268,
            5273, 5279, 5270, 5285, 5262, 5279, 5250, 5262, 5331, 8560, 8556, 8557, 8567, 8480, 8500, 1307, 1287, 1286,
            1308, 1355, 1375, 1110, 1098, 1099, 1105, 1030, 1042, 1461, 1444, 1444, 1464, 1469, 1463, 1461, 1440, 1469,
            1467, 1466, 1431, 1467, 1466, 1440, 1457, 1452, 1440, 106, 104, 127, 108, 115, 127, 109, 69, 105, 114, 123,
            104, 127, 69, 121, 118, 115, 121, 113, 3388, 3384, 3380, 3378, 3376, 3387, 3380, 3384, 3376, 501, 484, 484,
            504, 509, 503, 501, 480, 509, 507, 506, 471, 507, 506, 480, 497, 492, 480, 6456, 6458, 6445, 6462, 6433,
            6445, 6463, 6423, 6459, 6432, 6439, 6463, -21042, -21036, -21016, -21033, -21033, -21048, -21021, -21054,
            -21039, -21042, -21052, -21054, -21105, -21106, -32001, -32018, -32018, -32014, -32009, -32003, -32001,
            -32022, -32009, -32015, -32016, -32035, -32015, -32016, -32022, -32005, -32026, -32022, 4439, 4432, 4440,
            4434, 4447, 4426, 4443, 4374, 4434, 4447, 4423, 4433, 4427, 4426, 4471, 4432, 4440, 4434, 4447, 4426, 4443,
            4428, 4375
        )

        // 按区间异或解码字符串
        private fun decodeString(start: Int, end: Int, key: Int): String {
            // Same range decode as the listener's own helper, but over this companion's array, so
            // identical arguments give different strings in the two classes.
            val chars = CharArray(end - start)
            for (index in 0 until end - start) {
                chars[index] = (ENCODED_STRINGS[start + index].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }
}
