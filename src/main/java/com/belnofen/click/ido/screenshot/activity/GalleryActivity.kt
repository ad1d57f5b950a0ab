/*
 * Shows a swipeable pager of image paths taken from the AppViewModel's images LiveData, with a
 * position title and share, edit and delete buttons for the page currently shown. currentPosition
 * is first read from the launch intent, then tracked by the page listener, and read by the buttons
 * and by DeleteConfirmListener. Deletion goes through DeleteConfirmListener and ends in
 * onItemDeleted, either directly or through deleteIntentLauncher and onDeleteResult. onItemDeleted
 * edits the list in place and sets dataChanged. exitGallery then re-posts the list so that the
 * remaining observers see the change after this screen stops observing.
 */
package com.belnofen.click.ido.screenshot.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.activity.result.contract.ActivityResultContracts
import androidx.viewpager.widget.ViewPager
import app.binding.ActivityGalleryBinding
import app.bitmap.DialogHelper
import app.bitmap.ShareHelper
import app.gallery.ImagePagerAdapter
import com.zenvivel.umlibrary.UMPostUtils
import com.kmfengyejwlkj.hfglpapp.R
import com.belnofen.click.ido.screenshot.base.BaseActivity
import factory.GalleryViewModelFactory
import viewmodel.AppViewModel

class GalleryActivity : BaseActivity<ActivityGalleryBinding>() {
    /**
     * Holds the paths passed in through setImages; the same instance is reattached on every
     * setupPager call.
     */
    private val pagerAdapter = ImagePagerAdapter(this)
    /**
     * Created on first access, which happens in initView when the images observer is registered.
     */
    internal val viewModel: AppViewModel by lazy { GalleryViewModelFactory.create(this) }
    /**
     * Index into viewModel.images of the page shown; it starts from the intent extra and is
     * updated by onPageSelected.
     */
    internal var currentPosition = 0
    /**
     * Size of the list as last set by setupPager or onItemDeleted; it is used only for the
     * position title.
     */
    private var totalCount = 0
    /**
     * Set once an item is removed, so that exitGallery re-posts the list before finishing.
     */
    private var dataChanged = false
    /**
     * True until the first images emission, so only that emission keeps the position taken from
     * the intent.
     */
    private var firstLoad = true
    /**
     * Registered as a property initializer, so it exists before the activity starts, as
     * registerForActivityResult requires.
     */
    internal val deleteIntentLauncher: ActivityResultLauncher<IntentSenderRequest> = registerForActivityResult(
        ActivityResultContracts.StartIntentSenderForResult()
    ) { result: ActivityResult -> onDeleteResult(result) }

    override fun createBinding(): ActivityGalleryBinding = ActivityGalleryBinding.inflate(layoutInflater)

    @SuppressLint("SetTextI18n")
    override fun initView() {
        binding.galleryToolbar.setNavigationOnClickListener { onBackClicked(it) }

        // Starting page from the launch intent, or 0 if the extra is absent; setupPager applies it
        // to the pager.
        currentPosition = intent.getIntExtra(decode(395, 402, 7057), 0)

        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {}
            override fun onPageSelected(position: Int) {
                currentPosition = position
                // The title is one-based: page index 2 of 5 images shows 3/5.
                binding.galleryTitle.text = "${currentPosition + 1}/$totalCount"
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        binding.galleryShare.setOnClickListener { onShareClicked(it) }
        binding.galleryEdit.setOnClickListener { onEditClicked(it) }
        binding.galleryDelete.setOnClickListener { onDeleteClicked(it) }
        // If the LiveData already holds a value, it is delivered once this observer is active, so
        // the initial list reaches setupPager; every later emission resets the pager to page 0.
        viewModel.images.observe(this) { images: ArrayList<String> ->
            if (!firstLoad) currentPosition = 0 else firstLoad = false
            setupPager()
        }
    }

    override fun onBackPressed() {
        exitGallery()
    }

    override fun onPause() {
        super.onPause()
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.onActivityResume(this)
    }

    /**
     * Re-posting the same list after removing this activity's observer notifies the other
     * observers of in-place removals without running setupPager here. Setting value must happen on
     * the main thread.
     */
    internal fun exitGallery() {
        if (dataChanged) {
            viewModel.images.removeObservers(this)
            viewModel.images.value = viewModel.images.value
        }
        finish()
    }

    internal fun onItemDeleted() {
        // Removing from the list object held by the LiveData emits nothing, which is why
        // dataChanged and the re-post in exitGallery are needed.
        viewModel.images.value!!.removeAt(currentPosition)
        totalCount = viewModel.images.value!!.size
        dataChanged = true
        if (totalCount == 0) {
            Toast.makeText(applicationContext, resources.getString(R.string.no_pic), Toast.LENGTH_SHORT).show()
            exitGallery()
        } else {
            // The adapter gets the same shortened list. currentPosition is left unchanged, so the
            // page that moves into that index is shown: deleting page 2 of 5 shows 2/4.
            pagerAdapter.setImages(viewModel.images.value!!)
            pagerAdapter.notifyDataSetChanged()
            binding.galleryTitle.text = "${currentPosition + 1}/$totalCount"
        }
    }

    private fun onDeleteResult(result: ActivityResult) {
        // Any other result code, such as the user declining the system request, leaves the list
        // unchanged.
        if (result.resultCode == RESULT_OK) {
            onItemDeleted()
        }
    }

    private fun onBackClicked(v: View) {
        exitGallery()
    }

    private fun onShareClicked(v: View) {
        // The button is disabled while sharing so that repeated taps are ignored, and re-enabled
        // after shareFile returns normally.
        binding.galleryShare.isEnabled = false
        try {
            UMPostUtils.onEvent(applicationContext, decode(86, 103, 2521))
            val path = viewModel.images.value!![currentPosition]
            ShareHelper.shareFile(this, path, 233)
            binding.galleryShare.isEnabled = true
        } catch (e: Exception) {
            Toast.makeText(this, decode(138, 142, 6068), Toast.LENGTH_SHORT).show()
        }
    }

    private fun onEditClicked(v: View) {
        // The button is disabled while the intent is built and started; the edit screen receives
        // the current path as an extra.
        binding.galleryEdit.isEnabled = false
        UMPostUtils.onEvent(applicationContext, decode(166, 182, 5149))
        val intent = Intent(applicationContext, EditImgActivity::class.java)
        val path = viewModel.images.value!![currentPosition]
        intent.putExtra(decode(182, 191, 3481), path)
        startActivity(intent)
        binding.galleryEdit.isEnabled = true
    }

    private fun onDeleteClicked(v: View) {
        binding.galleryDelete.isEnabled = false
        UMPostUtils.onEvent(this, decode(197, 215, 5658))
        val title = resources.getString(R.string.delete_text)
        val message = resources.getString(R.string.isdelete)
        val positiveBtn = resources.getString(R.string.ok_text)
        val negativeBtn = resources.getString(R.string.cancel_text)
        // The listener gets this activity so its button handlers can read currentPosition and
        // viewModel and call onItemDeleted or exitGallery.
        DialogHelper.showConfirmDialog(this, title, message, positiveBtn, negativeBtn, false, DeleteConfirmListener(this))
        // The button is re-enabled as soon as the dialog is shown, not when the dialog closes.
        binding.galleryDelete.isEnabled = true
    }

    @SuppressLint("SetTextI18n")
    private fun setupPager() {
        val paths = viewModel.images.value
        // A missing or empty list leaves the pager, the title and totalCount as they were.
        if (paths == null || paths.isEmpty()) return
        totalCount = paths.size
        binding.galleryTitle.text = "${currentPosition + 1}/$totalCount"
        pagerAdapter.setImages(paths)
        // Reassigning the adapter rebuilds the pages from the new list before the stored position
        // is applied.
        binding.viewPager.adapter = pagerAdapter
        binding.viewPager.currentItem = currentPosition
    }

    companion object {
        // Encoded string table; each string is a slice XOR-ed with its own key
        private val STRING_TABLE = shortArrayOf(3236, 3251, 3249, 3263, 3237, 3234, 3251, 3236, 3216, 3257, 3236, 3223, 3253, 3234,
            3263, 3232, 3263, 3234, 3247, 3204, 3251, 3237, 3235, 3258, 11504, 3318, 3250, 3251, 3258, 3251, 3234, 3251,
            3326, 3327, 3292, 3318, 3318, 3318, 3318, 3318, 3318, 3318, 3318, 3243, 3292, 3318, 3318, 3318, 3318, 3243,
            9147, 9127, 9126, 9148, 9195, 9215, 7822, 7826, 7827, 7817, 7902, 7882, 4289, 4317, 4316, 4294, 4241, 4229,
            6614, 6599, 6599, 6619, 6622, 6612, 6614, 6595, 6622, 6616, 6617, 6644, 6616, 6617, 6595, 6610, 6607, 6595,
            2473, 2481, 2486, 2477, 2486, 2438, 2474, 2481, 2488, 2475, 2492, 2438, 2490, 2485, 2480, 2490, 2482, 2336,
            2353, 2353, 2327, 2344, 2340, 2358, 2316, 2350, 2341, 2340, 2349, 2415, 2344, 2348, 2342, 2317, 2344, 2354,
            2357, 2415, 2359, 2336, 2349, 2356, 2340, 2400, 2400, 2330, 2344, 2351, 2341, 2340, 2361, 2332, 17842,
            22815, 20101, -25967, 3948, 3952, 3953, 3947, 3900, 3880, 1088, 1105, 1105, 1101, 1096, 1090, 1088, 1109,
            1096, 1102, 1103, 1122, 1102, 1103, 1109, 1092, 1113, 1109, 5229, 5237, 5234, 5225, 5234, 5186, 5240, 5241,
            5236, 5225, 5186, 5246, 5233, 5236, 5246, 5238, 3568, 3572, 3576, 3582, 3580, 3575, 3576, 3572, 3580, 7472,
            7468, 7469, 7479, 7520, 7540, 5738, 5746, 5749, 5742, 5749, 5701, 5758, 5759, 5750, 5759, 5742, 5759, 5701,
            5753, 5750, 5747, 5753, 5745, 7818, 7837, 7819, 7831, 7821, 7818, 7835, 7837, 7819, 7894, 7839, 7837, 7820,
            7851, 7820, 7818, 7825, 7830, 7839, 7888, 7850, 7894, 7819, 7820, 7818, 7825, 7830, 7839, 7894, 7836, 7837,
            7828, 7837, 7820, 7837, 7847, 7820, 7837, 7808, 7820, 7889, 2453, 2434, 2452, 2440, 2450, 2453, 2436, 2434,
            2452, 2505, 2432, 2434, 2451, 2484, 2451, 2453, 2446, 2441, 2432, 2511, 2485, 2505, 2452, 2451, 2453, 2446,
            2441, 2432, 2505, 2446, 2452, 2435, 2434, 2443, 2434, 2451, 2434, 2510, 8247, 8224, 8246, 8234, 8240, 8247,
            8230, 8224, 8246, 8299, 8226, 8224, 8241, 8214, 8241, 8247, 8236, 8235, 8226, 8301, 8215, 8299, 8246, 8241,
            8247, 8236, 8235, 8226, 8299, 8234, 8238, 8218, 8241, 8224, 8253, 8241, 8300, 58, 45, 59, 39, 61, 58, 43,
            45, 59, 102, 47, 45, 60, 27, 60, 58, 33, 38, 47, 96, 26, 102, 59, 60, 58, 33, 38, 47, 102, 43, 41, 38, 43,
            45, 36, 23, 60, 45, 48, 60, 97, 7646, 7641, 7633, 7643, 7638, 7619, 7634, 7583, 7643, 7638, 7630, 7640,
            7618, 7619, 7678, 7641, 7633, 7643, 7638, 7619, 7634, 7621, 7582, 7137, 7166, 7138, 7141, 7160, 7166, 7167)

        /**
         * Uses the same XOR scheme as DeleteConfirmListener.decode, over this class's own table:
         * decode(395, 402, 7057) builds 7 chars from entries 395 to 401.
         */
        private fun decode(start: Int, end: Int, key: Int): String {
            val chars = CharArray(end - start)
            for (index in 0 until end - start) {
                chars[index] = (STRING_TABLE[start + index].toInt() xor key).toChar()
            }
            return String(chars)
        }
    }
}
