/*
 * Shows a long screenshot built from the bitmaps held in the shared AppViewModel, and lets the
 * user share, edit or delete the saved file. initView wires the buttons and then calls
 * setupFromIntent; handleIntent reads minRow, picks a save path, and then either stitches two or
 * more bitmaps on a background StitchTask or shows and saves a single bitmap directly. onNewIntent
 * repeats handleIntent for a later intent. savedPath is the state every action shares, so share,
 * edit and delete act on whatever file the last handled intent chose. After a stitch, a
 * full-screen video ad may load, and it is shown only while the activity is resumed; event names,
 * extra keys and some messages come from XOR-ed short arrays in the companion.
 */
package com.belnofen.click.ido.screenshot.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Build
import android.util.Log
import android.widget.ProgressBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import api.fullvideo.FullVideo_API_TT
import com.davemorrissey.labs.subscaleview.ImageSource
import com.zenvivel.toutiaolibrary.TT_FullVideo
import com.zenvivel.umlibrary.UMPostUtils
import com.kmfengyejwlkj.hfglpapp.R
import com.belnofen.click.ido.screenshot.base.BaseActivity
import app.binding.ActivityLongScreenshotPreBinding
import factory.GalleryViewModelFactory
import app.permission.NetworkUtils
import permission.PermissionHelper
import app.bitmap.BitmapJoiner
import app.bitmap.DialogHelper
import app.bitmap.MediaFileUtils
import app.bitmap.OverlapStitcher
import app.bitmap.ShareHelper
import viewmodel.AppViewModel

class LongScreenShotPreActivity : BaseActivity<ActivityLongScreenshotPreBinding>() {

    /**
     * Read from the launching intent and copied into OverlapStitcher.minRow in
     * StitchTask.onPreExecute, so the stitcher uses it for the whole run.
     */
    private var minRow = 0
    /**
     * Set in handleIntent from the save dir plus a generated file name; stays empty if the bitmap
     * list was null or empty, yet share, edit and delete still use it.
     */
    private var savedPath = ""
    /**
     * Set only after a successful delete, so onDestroy skips viewModel.release for a removed file.
     */
    private var deleted = false
    /**
     * Created through the factory on first use rather than at construction.
     */
    private val viewModel: AppViewModel by lazy {
        GalleryViewModelFactory.create(this)
    }
    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity starts; it receives the system delete confirmation used on newer Android, and
     * only RESULT_OK counts as deleted, so a cancel leaves the screen open.
     */
    private val deleteLauncher =
        registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                // Recorded before finish so that onDestroy, which runs afterwards, sees it and
                // skips release.
                deleted = true
                Toast.makeText(
                    applicationContext,
                    resources.getString(R.string.delete_ok),
                    Toast.LENGTH_SHORT
                ).show()
                finish()
            }
        }

    override fun createBinding(): ActivityLongScreenshotPreBinding {
        return ActivityLongScreenshotPreBinding.inflate(layoutInflater)
    }

    override fun initView() {
        // Just closes the screen; the file was already written by handleIntent or StitchTask.
        binding.longPreOk.setOnClickListener {
            finish()
        }

        binding.longShare.setOnClickListener {
            // Any exception from the event call or ShareHelper is caught and turned into a short
            // toast instead of a crash.
            try {
                UMPostUtils.onEvent(applicationContext, decode(STRINGS, 160, 192, 4342))
                ShareHelper.shareFile(
                    this@LongScreenShotPreActivity,
                    savedPath,
                    233
                )
            } catch (e: Exception) {
                Toast.makeText(
                    this@LongScreenShotPreActivity,
                    decode(STRINGS, 192, 196, 3883),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        // Passes savedPath to EditImgActivity under a decoded extra key and finishes this screen,
        // so backing out of the editor does not return here.
        binding.longEdit.setOnClickListener {
            UMPostUtils.onEvent(applicationContext, decode(STRINGS, 220, 251, 3467))
            val intent = Intent(applicationContext, EditImgActivity::class.java)
            intent.putExtra(decode(STRINGS, 251, 260, 1245), savedPath)
            startActivity(intent)
            finish()
        }


        binding.longDelete.setOnClickListener {
            UMPostUtils.onEvent(applicationContext, decode(STRINGS, 284, 317, 9277))
            val tittle = resources.getString(R.string.delete_text)
            val content = resources.getString(R.string.isdelete)
            val yes = resources.getString(R.string.ok_text)
            val no = resources.getString(R.string.cancel_text)
            DialogHelper.showConfirmDialog(
                this@LongScreenShotPreActivity,
                tittle,
                content,
                yes,
                no,
                false,
                object : DialogHelper.DialogCallback {
                    override fun onPositiveClick() {
                        DialogHelper.dismiss()
                        try {
                            // Above Q means Android 11 or later, where deletion goes through a
                            // system-confirmed request whose result arrives later in
                            // deleteLauncher; older versions delete directly and report at once.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                MediaFileUtils.requestDelete(
                                    applicationContext,
                                    arrayOf(savedPath),
                                    deleteLauncher
                                )
                            } else {
                                // Only a true return counts as success; on false the screen stays
                                // open with a failure toast and deleted stays false.
                                if (MediaFileUtils.deleteFile(
                                        savedPath, applicationContext
                                    )
                                ) {
                                    deleted = true
                                    Toast.makeText(
                                        applicationContext,
                                        resources.getString(R.string.delete_ok),
                                        Toast.LENGTH_SHORT
                                    )
                                        .show()
                                    finish()
                                } else {
                                    Toast.makeText(
                                        this@LongScreenShotPreActivity,
                                        resources.getString(R.string.delete_failed),
                                        Toast.LENGTH_SHORT
                                    ).show()
                                }
                            }
                        } catch (ex: Exception) {
                            // Exceptions from either delete path are only logged; the dialog is
                            // already dismissed and no toast is shown.
                            ex.printStackTrace()
                        }
                    }

                    override fun onNegativeClick() {
                        DialogHelper.dismiss()
                    }
                })
        }
        setupFromIntent()
    }

    /**
     * Kept in a field so the cached-ready callback can call show on the same instance that did the
     * loading.
     */
    private var fullVideo: TT_FullVideo? = null
    private fun showFullVideoAd() {
        // A new instance is created on each call and replaces any earlier one in the field.
        fullVideo = TT_FullVideo()
        fullVideo!!.LoadTTFullVideo(
            this@LongScreenShotPreActivity,
            decode(STRINGS, 474, 483, 9078),
            1,
            object : FullVideo_API_TT.TTFullVideoListener {
                override fun onObShow() {
                    UMPostUtils.onEvent(applicationContext, decode(LISTENER_STRINGS, 41, 76, 4387))
                }

                override fun onObVideoBarClick() {
                    UMPostUtils.onEvent(applicationContext, decode(LISTENER_STRINGS, 94, 129, 30653))
                }

                override fun onObClose() {

                }

                override fun onVideoComplete() {

                }

                override fun onSkippedVideo() {

                }

                override fun onError(code: Int, message: String) {
                    // Logs the message, then a decoded separator, then the numeric code.
                    Log.e(
                        decode(LISTENER_STRINGS, 9, 23, -19040),
                        message + decode(LISTENER_STRINGS, 7, 9, -32443) + code
                    )
                }

                override fun onFullScreenVideoCachedReady() {
                    // Readiness arrives asynchronously; if the activity is paused at that moment
                    // the ad is simply not shown, and nothing retries later.
                    if (isResumed) {
                        fullVideo!!.show(this@LongScreenShotPreActivity)
                    }
                }
            })
    }

    /**
     * An inner class, so it holds the activity; the suppression silences the matching lint
     * warning. onPreExecute shows a loading dialog on the UI thread, doInBackground stitches and
     * saves, and onPostExecute updates the view and cleans up.
     */
    @SuppressLint("StaticFieldLeak")
    private inner class StitchTask :
        AsyncTask<ArrayList<Bitmap>, Int, Bitmap>() {
        private var total = 0
        private var progressBar: ProgressBar? = null
        override fun onPreExecute() {
            super.onPreExecute()
            progressBar = DialogHelper.showLoadingDialog(
                this@LongScreenShotPreActivity,
                decode(TASK_STRINGS, 40, 48, -32573)
            )
            // Set on the UI thread before doInBackground starts, so every stitch in this run sees
            // this activity's value.
            OverlapStitcher.minRow = minRow
        }

        override fun onProgressUpdate(vararg values: Int?) {
            if (progressBar != null) {
                // Only the first value is read; every publishProgress call here sends a single
                // non-null Int.
                progressBar!!.progress = values[0]!!
            }
        }

        /**
         * Receives the list as the single vararg element; handleIntent starts the task only for
         * two or more bitmaps, so indices 0 and 1 exist.
         */
        override fun doInBackground(vararg images: ArrayList<Bitmap>): Bitmap? {
            if (total == 0) {
                total = images[0].size
            }
            // A fixed 10% is shown before the first stitch begins.
            publishProgress(10)
            var combined: Bitmap?
            try {
                combined = OverlapStitcher.stitch(images[0][0], images[0][1])
                for (i in 2 until images[0].size) {
                    // Percent of images reached: with 4 images, i=2 gives 2/4*100 = 50 and i=3
                    // gives 75, so 100 is never published.
                    publishProgress((i.toDouble() / images[0].size * 100).toInt())
                    // A null from any stitch stops the chain; the remaining images are skipped and
                    // null is returned.
                    if (combined == null) {
                        break
                    }
                    // Folds left, with the growing result always the first argument and the next
                    // image the second.
                    combined = OverlapStitcher.stitch(combined, images[0][i])
                }
                if (null != combined) {
                    // Written on the background thread so that onPostExecute can load the finished
                    // image from the file by path.
                    BitmapJoiner.saveBitmap(combined, savedPath, Bitmap.CompressFormat.JPEG)
                }
                return combined
            } catch (e: Exception) {
                // Any exception, including one from the save, discards the result, so
                // onPostExecute takes the failure branch.
                e.printStackTrace()
                combined = null
            }
            return combined
        }

        override fun onPostExecute(bitmap: Bitmap?) {
            super.onPostExecute(bitmap)
            DialogHelper.dismiss()
            if (bitmap != null) {
                // Loads from the saved file rather than the returned bitmap, so the view shows
                // exactly what was written.
                binding.longPrePhotoView.setImage(
                    ImageSource.uri(
                        savedPath
                    )
                )
                MediaFileUtils.scanFile(applicationContext, savedPath)
            } else {
                Toast.makeText(applicationContext, decode(TASK_STRINGS, 24, 34, 3148), Toast.LENGTH_SHORT).show()
            }
            // Runs on both success and failure once stitching ends.
            viewModel.clearBitmaps()
            // The ad is attempted only when the network is available and
            // PermissionHelper.isGranted returns true.
            if (NetworkUtils.isNetworkAvailable(applicationContext) && PermissionHelper.isGranted(this@LongScreenShotPreActivity)) {
                showFullVideoAd()
            }
        }
    }

    private fun setupFromIntent() {
        // Reports a decoded event, then handles the launch intent the same way onNewIntent handles
        // later ones.
        UMPostUtils.onEvent(applicationContext, decode(STRINGS, 74, 104, 5615))
        val firstIntent = intent
        handleIntent(firstIntent)
    }

    private fun handleIntent(intent: Intent) {
        // A missing extra yields 0.
        minRow = intent.getIntExtra(decode(STRINGS, 110, 124, 7193), 0)
        // A null or empty list shows a toast and returns early, leaving savedPath as it was and
        // writing no file.
        if (viewModel.getBitmapList().value == null || viewModel.getBitmapList()
                .value!!.isEmpty()
        ) {
            Toast.makeText(applicationContext, decode(STRINGS, 124, 130, 2888), Toast.LENGTH_SHORT).show()
            return
        }
        val fileName = MediaFileUtils.getFileName()
        // Recomputed on every handled intent, so later actions use the newest path.
        savedPath =
            MediaFileUtils.getSaveDir() + fileName
        // Two or more bitmaps are stitched in the background; exactly one is shown and saved on
        // the main thread.
        if (viewModel.getBitmapList().value!!.size > 1) {
            val stitchTask = StitchTask()
            stitchTask.execute(viewModel.getBitmapList().value as ArrayList<Bitmap>)
        } else {
            binding.longPrePhotoView
                .setImage(ImageSource.bitmap(viewModel.getBitmapList().value!![0]))
            // Save errors are only logged; the image was already set on the view from memory.
            try {
                BitmapJoiner.saveBitmap(
                    viewModel.getBitmapList().value!![0],
                    savedPath,
                    Bitmap.CompressFormat.JPEG
                )
                MediaFileUtils.scanFile(applicationContext, savedPath)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            handleIntent(intent)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skipped after a delete; in every other case release runs when the activity is destroyed.
        if (!deleted) {
            viewModel.release(applicationContext)
        }
    }

    /**
     * Tracks foreground state for the ad callback; false until the first onResume.
     */
    private var isResumed = false
    override fun onPause() {
        super.onPause()
        isResumed = false
        UMPostUtils.onActivityPause(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(applicationContext)
        isResumed = true
    }

    companion object {
        private val STRINGS = shortArrayOf(
            7691, 7708, 7710, 7696, 7690, 7693, 7708, 7691, 7743, 7702, 7691, 7736, 7706, 7693,
            7696, 7695, 7696, 7693, 7680, 7723, 7708, 7690, 7692, 7701, 15967, 7760, 7795, 7769, 7769, 7769, 7769, 7769,
            7769, 7769, 7769, 7769, 7769, 7769, 7769, 7684, 7795, 7769, 7769, 7769, 7769, 7769, 7769, 7769, 7769, 7684,
            9525, 9513, 9512, 9522, 9573, 9585, 5762, 5779, 5779, 5775, 5770, 5760, 5762, 5783, 5770, 5772, 5773, 5792,
            5772, 5773, 5783, 5766, 5787, 5783, 5507, 5504, 5505, 5512, 5552, 5532, 5516, 5533, 5514, 5514, 5505, 5532,
            5511, 5504, 5531, 5552, 5532, 5518, 5529, 5514, 5552, 5535, 5518, 5512, 5514, 5552, 5532, 5511, 5504, 5528,
            616, 623, 629, 612, 623, 629, 7275, 7292, 7293, 7238, 7279, 7280, 7292, 7278, 7238, 7280, 7287, 7293, 7292,
            7265, 23016, -31691, 23990, 30991, -25007, -32601, 2734, 2738, 2739, 2729, 2814, 2794, 2471, 2491, 2490,
            2464, 2551, 2531, 3027, 3010, 3010, 3038, 3035, 3025, 3027, 3014, 3035, 3037, 3036, 3057, 3037, 3036, 3014,
            3031, 3018, 3014, 4250, 4249, 4248, 4241, 4265, 4229, 4245, 4228, 4243, 4243, 4248, 4229, 4254, 4249, 4226,
            4265, 4229, 4247, 4224, 4243, 4265, 4229, 4254, 4247, 4228, 4243, 4265, 4245, 4250, 4255, 4245, 4253, 23853,
            16768, 22042, -32242, 1904, 1900, 1901, 1911, 1824, 1844, 4484, 4501, 4501, 4489, 4492, 4486, 4484, 4497,
            4492, 4490, 4491, 4518, 4490, 4491, 4497, 4480, 4509, 4497, 3559, 3556, 3557, 3564, 3540, 3576, 3560, 3577,
            3566, 3566, 3557, 3576, 3555, 3556, 3583, 3540, 3576, 3562, 3581, 3566, 3540, 3566, 3567, 3554, 3583, 3540,
            3560, 3559, 3554, 3560, 3552, 1204, 1200, 1212, 1210, 1208, 1203, 1212, 1200, 1208, 1301, 1289, 1288, 1298,
            1349, 1361, 5884, 5869, 5869, 5873, 5876, 5886, 5884, 5865, 5876, 5874, 5875, 5854, 5874, 5875, 5865, 5880,
            5861, 5865, 9297, 9298, 9299, 9306, 9314, 9294, 9310, 9295, 9304, 9304, 9299, 9294, 9301, 9298, 9289, 9314,
            9294, 9308, 9291, 9304, 9314, 9305, 9304, 9297, 9304, 9289, 9304, 9314, 9310, 9297, 9300, 9310, 9302, 8389,
            8402, 8388, 8408, 8386, 8389, 8404, 8402, 8388, 8345, 8400, 8402, 8387, 8420, 8387, 8389, 8414, 8409, 8400,
            8351, 8421, 8345, 8388, 8387, 8389, 8414, 8409, 8400, 8345, 8403, 8402, 8411, 8402, 8387, 8402, 8424, 8387,
            8402, 8399, 8387, 8350, 4537, 4526, 4536, 4516, 4542, 4537, 4520, 4526, 4536, 4581, 4524, 4526, 4543, 4504,
            4543, 4537, 4514, 4517, 4524, 4579, 4505, 4581, 4536, 4543, 4537, 4514, 4517, 4524, 4581, 4514, 4536, 4527,
            4526, 4519, 4526, 4543, 4526, 4578, 6, 17, 7, 27, 1, 6, 23, 17, 7, 90, 19, 17, 0, 39, 0, 6, 29, 26, 19, 92,
            38, 90, 7, 0, 6, 29, 26, 19, 90, 27, 31, 43, 0, 17, 12, 0, 93, 9887, 9864, 9886, 9858, 9880, 9887, 9870,
            9864, 9886, 9923, 9866, 9864, 9881, 9918, 9881, 9887, 9860, 9859, 9866, 9925, 9919, 9923, 9886, 9881, 9887,
            9860, 9859, 9866, 9923, 9870, 9868, 9859, 9870, 9864, 9857, 9906, 9881, 9864, 9877, 9881, 9924, 9039, 9026,
            9024, 9039, 9026, 9024, 9025, 9031, 9039, 8174, 8169, 8161, 8171, 8166, 8179, 8162, 8111, 8171, 8166, 8190,
            8168, 8178, 8179, 8142, 8169, 8161, 8171, 8166, 8179, 8162, 8181, 8110, -22737, -22722, -22722, -22750,
            -22745, -22739, -22737, -22726, -22745, -22751, -22752, -22771, -22751, -22752, -22726, -22741, -22730,
            -22726, -6892, -6907, -6907, -6887, -6884, -6890, -6892, -6911, -6884, -6886, -6885, -6858, -6886, -6885,
            -6911, -6896, -6899, -6911, -27455, -27440, -27440, -27444, -27447, -27453, -27455, -27436, -27447, -27441,
            -27442, -27421, -27441, -27442, -27436, -27451, -27432, -27436
        )

        private val LISTENER_STRINGS = shortArrayOf(
            -17186, -17194, -17216, -17216, -17198, -17196, -17194, -32408, -32408, -18964,
            -18993, -18994, -19001, -18954, -18999, -19004, -19003, -18993, -18971, -18990, -18990, -18993,
            -18990, 4370, 4355, 4355, 4383, 4378, 4368, 4370, 4359, 4378, 4380, 4381, 4400, 4380, 4381, 4359,
            4374, 4363, 4359, 4431, 4428, 4429, 4420, 4476, 4421, 4426, 4429, 4426, 4432, 4427, 4476, 4427,
            4418, 4431, 4421, 4432, 4416, 4433, 4422, 4422, 4429, 4476, 4416, 4427, 4418, 4435, 4426, 4429,
            4420, 4476, 4432, 4427, 4428, 4436, 29703, 29718, 29718, 29706, 29711, 29701, 29703, 29714, 29711,
            29705, 29704, 29733, 29705, 29704, 29714, 29699, 29726, 29714, 30673, 30674, 30675, 30682, 30690,
            30683, 30676, 30675, 30676, 30670, 30677, 30690, 30677, 30684, 30673, 30683, 30670, 30686, 30671,
            30680, 30680, 30675, 30690, 30686, 30684, 30669, 30676, 30675, 30682, 30690, 30686, 30673, 30676,
            30686, 30678
        )

        private val TASK_STRINGS = shortArrayOf(
            373, 356, 375, 356, 360, 374, 6458, 6443, 6443, 6455, 6450, 6456, 6458, 6447, 6450,
            6452, 6453, 6424, 6452, 6453, 6447, 6462, 6435, 6447, 23218, 32267, 24300, -31951, 23990, -26283, 3168,
            -30789, -25215, -30823, 3189, 3170, 3183, 3190, 3174, 3184, -5216, -10261, 2914, -1196, -12562, -32531,
            -32531, -32531
        )

        // Each character is stored XOR-ed with the given key.
        private fun decode(data: ShortArray, start: Int, end: Int, key: Int): String {
            // The range is half-open, so decode(STRINGS, 160, 192, 4342) yields 32 chars. Each
            // short is widened to Int and XOR-ed with the key, and the low 16 bits become the
            // Char, so negative shorts and keys decode the same way.
            val chars = CharArray(end - start)
            for (i in 0 until end - start) {
                chars[i] = (data[start + i].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }
}
