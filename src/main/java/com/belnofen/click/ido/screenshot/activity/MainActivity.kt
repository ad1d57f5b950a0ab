/*
 * Hosts a two-page screen, a gallery page and a settings page, kept in step with a tab strip and a
 * title, and logs each page switch and ad event to analytics. On first setup, and again on each
 * new intent, it reads a launch flag. If the flag is set, it loads a full-screen video ad and
 * shows the rate-us prompt once the ad closes or fails. Otherwise it checks the prompt at once. A
 * `resumed` flag, set in onResume and cleared in onPause, lets the ad show only while the screen
 * is in front.
 */
package com.belnofen.click.ido.screenshot.activity

import android.content.Intent
import android.os.Build
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import api.fullvideo.FullVideo_API_TT

import app.binding.ActivityMainBinding
import app.gallery.FragmentTitlePagerAdapter
import app.bitmap.SettingsKeys
import app.permission.BackstageChecker
import app.privacy.PraiseDialog

import com.zenvivel.toutiaolibrary.TT_FullVideo
import com.zenvivel.umlibrary.UMPostUtils
import com.flyco.tablayout.listener.CustomTabEntity
import com.flyco.tablayout.listener.OnTabSelectListener
import com.kmfengyejwlkj.hfglpapp.R
import com.belnofen.click.ido.screenshot.base.BaseActivity
import com.belnofen.click.ido.screenshot.entity.TabEntity
import com.belnofen.click.ido.screenshot.service.FloatButtonService
import com.belnofen.click.ido.screenshot.util.TTAdvUtil

import gallery.ImageListFragment
import gallery.PermissionFragment

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Strings the code uses are built at run time by XOR-decoding slices of short tables, through
 * decodeString helpers in this class and in its listeners.
 */
class MainActivity : BaseActivity<ActivityMainBinding>() {
    companion object {
        /**
         * Each decodeString call reads its own index range and key from this table; ranges of
         * different calls do not overlap.
         */
        private val encoded = shortArrayOf(
            2472, 2472, 2472, 2472, 2460, 2460, 2485, 2485, 5703, 5723, 5722, 5696, 5655, 5635,
            7883, 7889, 7921, 7882, 7885, 7893, 7914, 7875, 7886, 7876, 7921, 7890, 7886, 7875, 7889, 7882, 8738, 8751,
            8738, 8738, 8750, 8744, 8744, 8745, 8744, 5491, 5492, 5493, 5492, 5481, 8123, 8106, 8106, 8118, 8115, 8121,
            8123, 8110, 8115, 8117, 8116, 8089, 8117, 8116, 8110, 8127, 8098, 8110, 2342, 2337, 2343, 8453, 8464, 8455,
            8472, 8454, -24800, 17152, 31803, 29177, 26112, 31700, -30009, 383, 326, 379, 358, 382, 375, 353, 329, 290,
            335, 81, 104, 85, 72, 80, 89, 79, 103, 13, 97, 6728, 6734, 6731, 6731, 6740, 6729, 6735, 6781, 6729, 6746,
            6748, 6742, 6750, 6741, 6735, 6774, 6746, 6741, 6746, 6748, 6750, 6729, -3861, -3846, -3846, -3866, -3869,
            -3863, -3861, -3842, -3869, -3867, -3868, -3895, -3867, -3868, -3842, -3857, -3854, -3842, -30842, -30825,
            -30825, -30837, -30834, -30844, -30842, -30829, -30834, -30840, -30839, -30812, -30840, -30839, -30829,
            -30846, -30817, -30829, 5875, 5876, 5884, 5878, 5883, 5870, 5887, 5810, 5878, 5883, 5859, 5877, 5871, 5870,
            5843, 5876, 5884, 5878, 5883, 5870, 5887, 5864, 5811
        )

        // Decodes a string from the XOR-encoded table
        private fun decodeString(start: Int, end: Int, key: Int): String {
            // The result has one char per entry in [start, end), so decodeString(0, 8, key) gives
            // 8 chars from entries 0 to 7; an end past the table size throws
            // ArrayIndexOutOfBoundsException.
            val chars = CharArray(end - start)
            for (index in 0 until end - start) {
                chars[index] = (encoded[start + index].toInt() xor key).toChar()
            }
            return String(chars)
        }

        @JvmStatic
        fun onViewClick(view: View) {
        }

        @JvmStatic
        fun onImportClick(activity: MainActivity, view: View) {
            activity.requestAppPermissions()
        }

        /**
         * These static accessors hand private activity state to the anonymous listeners below,
         * which call them through `this@MainActivity`.
         */
        @JvmStatic
        fun getBinding(activity: MainActivity): ActivityMainBinding {
            return activity.binding
        }

        @JvmStatic
        fun getDateFormat(activity: MainActivity): DateFormat {
            return activity.dateFormat
        }

        @JvmStatic
        fun getTitles(activity: MainActivity): ArrayList<String> {
            return activity.titles
        }

        @JvmStatic
        fun getFullVideoAd(activity: MainActivity): TT_FullVideo? {
            return activity.fullVideoAd
        }

        /**
         * This is the single point where the ad path rejoins the normal flow; both ad error and ad
         * close route here, so the prompt waits until the ad is gone.
         */
        @JvmStatic
        fun onFullVideoDismissed(activity: MainActivity) {
            activity.showDailyPrompt()
        }

        /**
         * The ad listener checks this before showing a cached ad, so an ad that finishes loading
         * while paused is not shown, and onResume does not show it later.
         */
        @JvmStatic
        fun isResumed(activity: MainActivity): Boolean {
            return activity.resumed
        }
    }

    /**
     * It is only a local switch inside handleIntent and is reset to false before the ad load
     * starts.
     */
    private var showFullVideo: Boolean = false
    /**
     * It is replaced by a new instance on each showFullVideoAd call, and the listener reaches it
     * through `!!`, so it must be set before any callback fires.
     */
    private var fullVideoAd: TT_FullVideo? = null
    private var resumed: Boolean=false

    /**
     * showDailyPrompt and the dialog close handler parse this format's output with toLong, so the
     * pattern must produce digits only, or those calls throw NumberFormatException.
     */
    private val dateFormat: DateFormat = SimpleDateFormat(decodeString(0, 8, 2513))
    private var importView: TextView? = null
    private var galleryFragment: ImageListFragment? = null
    private var settingFragment: PermissionFragment? = null
    private val fragments = ArrayList<Fragment>()
    private val normalIcons = intArrayOf(R.mipmap.gallery_tab_normal, R.mipmap.setting_tab_normal)
    private val pressedIcons = intArrayOf(R.mipmap.gallery_tab_pressed, R.mipmap.setting_tab_pressed)
    private val tabEntities = ArrayList<CustomTabEntity>()
    /**
     * Index 0 is the gallery page and 1 the settings page, matching the order of `fragments`,
     * `normalIcons` and `pressedIcons`, so one position picks all four.
     */
    private val titles = ArrayList<String>()

    /**
     * The load is asynchronous; the listener's callbacks decide whether the ad is shown, logged,
     * or skipped in favour of the prompt.
     */
    private fun showFullVideoAd() {
        fullVideoAd = TT_FullVideo()
        fullVideoAd!!.LoadTTFullVideo(
            this, decodeString(30, 39, 8731),
            1, object : FullVideo_API_TT.TTFullVideoListener {
                // The listener's table is separate from the companion's, so the indexes and keys
                // used in these callbacks refer only to it.
                private val encoded = shortArrayOf(
                    -20713, -20705, -20727, -20727, -20709, -20707, -20705, -31076, -31091, -31091,
                    -31087, -31084, -31074, -31076, -31095, -31084, -31086, -31085, -31042, -31086, -31085, -31095,
                    -31080, -31099, -31095, -22571, -22567, -22575, -22570, -22553, -22565, -22576, -22567, -22584,
                    -22575, -22570, -22561, -22553, -22584, -22579, -22572, -22572, -22562, -22567, -22575, -22572,
                    -22563, -22564, -31477, -31477, -31251, -31295, -31287, -31282, -31255, -31282, -31276, -31291,
                    -31278, -31295, -31293, -31276, -31287, -31281, -31282, -31259, -31278, -31278, -31281, -31278,
                    6525, 6508, 6508, 6512, 6517, 6527, 6525, 6504, 6517, 6515, 6514, 6495, 6515, 6514, 6504, 6521,
                    6500, 6504, 3066, 3062, 3070, 3065, 3016, 3060, 3071, 3062, 3047, 3070, 3065, 3056, 3016, 3044,
                    3071, 3064, 3040, 30650, 30635, 30635, 30647, 30642, 30648, 30650, 30639, 30642, 30644, 30645,
                    30616, 30644, 30645, 30639, 30654, 30627, 30639, 32676, 32680, 32672, 32679, 32662, 32682, 32673,
                    32680, 32697, 32672, 32679, 32686, 32662, 32682, 32677, 32672, 32682, 32674, 22277, 22292, 22292,
                    22280, 22285, 22279, 22277, 22288, 22285, 22283, 22282, 22311, 22283, 22282, 22288, 22273, 22300,
                    22288, 20344, 20340, 20348, 20347, 20298, 20342, 20349, 20340, 20325, 20348, 20347, 20338, 20298,
                    20326, 20350, 20348, 20325
                )

                // Decodes a string from this listener's XOR-encoded table
                private fun decodeString(start: Int, end: Int, key: Int): String {
                    val chars = CharArray(end - start)
                    for (index in 0 until end - start) {
                        chars[index] = (encoded[start + index].toInt() xor key).toChar()
                    }
                    return String(chars)
                }

                // On error it logs an analytics event, writes the message and code to the error
                // log, then falls through to the prompt as if the ad had closed.
                override fun onError(code: Int, message: String) {
                    UMPostUtils.INSTANCE.onEvent(
                        applicationContext,
                        decodeString(
                            25,
                            48,
                            -22600
                        )
                    )
                    val errorMessage =
                        "${message}${decodeString(48, 50, -31450)}${code}"
                    Log.e(decodeString(50, 70, -31328), errorMessage)
                    onFullVideoDismissed(this@MainActivity)
                }

                // It shows the ad only when the activity is resumed; otherwise the cached ad is
                // left unshown.
                override fun onFullScreenVideoCachedReady() {
                    if (isResumed(this@MainActivity)) {
                        fullVideoAd!!.show(this@MainActivity)
                    }
                }

                override fun onObShow() {
                    UMPostUtils.INSTANCE.onEvent(
                        applicationContext,
                        decodeString(
                            88,
                            105,
                            2967
                        )
                    )
                }

                override fun onVideoComplete() {
                }

                override fun onObVideoBarClick() {
                    UMPostUtils.INSTANCE.onEvent(
                        applicationContext,
                        decodeString(
                            123,
                            141,
                            32713
                        )
                    )
                }

                // Closing the ad continues with the prompt; a skip only logs an event, so the
                // prompt waits until close.
                override fun onObClose() {
                    onFullVideoDismissed(this@MainActivity)
                }

                override fun onSkippedVideo() {
                    UMPostUtils.INSTANCE.onEvent(
                        applicationContext,
                        decodeString(
                            159,
                            176,
                            20245
                        )
                    )
                }
            })
    }


    /**
     * It runs from initView and from onNewIntent. Any exception in the branch work is caught and
     * printed, so a failure here does not stop setup.
     */
    private fun handleIntent() {
        try {
            showFullVideo =
                intent?.getBooleanExtra(decodeString(14, 30, 7842), false) ?: false
            // The flag is cleared before loading so that a later call starts from false again.
            if (showFullVideo) {
                showFullVideo = false
                showFullVideoAd()
            } else {
                showDailyPrompt()
                onSettingsReady()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * It is started at the end of initView and again after each non-123 permission result, so the
     * service may get several start calls.
     */
    private fun startFloatService() {
        val starter = Intent(
            applicationContext,
            FloatButtonService::class.java
        )
        // From API 26 a background start must use startForegroundService, and the started service
        // must then move itself to the foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            applicationContext.startForegroundService(starter)
        } else {
            applicationContext.startService(starter)
        }
    }

    /**
     * It returns early unless three checks pass: the background checker's result differs from a
     * fixed decoded value, the stored praise switch equals 1, and praise is not yet finished.
     */
    private fun showDailyPrompt() {
        if (BackstageChecker.check(this) == decodeString(39, 44, 5403)) {
            return
        }

        val settings = SettingsKeys.store
        // Any stored value other than 1, including an unset or zero value, turns the prompt off.
        if (settings.getPraiseSwitch(this.applicationContext) != 1) {
            return
        }

        val lastShownTimestamp = settings.getLastPraiseDate(this.applicationContext)
        val currentDate = Date(System.currentTimeMillis())
        val currentDateStr = dateFormat.format(currentDate)

        if (!settings.isPraiseFinished(this.applicationContext)) {
            // A stored value of 0 means it was never closed, so the dialog shows. Otherwise it
            // shows only when today's formatted value is greater; with 7 stored, today's 7 returns
            // and 8 shows the dialog.
            if (lastShownTimestamp != 0L && currentDateStr.toLong() <= lastShownTimestamp) {
                return
            }
            val praiseDialog = PraiseDialog(this, object : PraiseDialog.PraiseCallback {
                // Closing stores today's formatted value, which the check above compares against,
                // so the next prompt waits for a later formatted date.
                override fun onClose() {
                    val newDate = Date(System.currentTimeMillis())
                    val newDateStr = dateFormat.format(newDate)
                    settings.setLastPraiseDate(applicationContext, newDateStr.toLong())
                }

                // Rating or giving feedback marks praise finished for good, so showDailyPrompt
                // never opens the dialog again.
                override fun onRate() {
                    settings.setPraiseFinished(applicationContext, true)
                }

                override fun onFeedback() {
                    settings.setPraiseFinished(applicationContext, true)
                }

                // The checkbox writes its state straight into the finished flag, so unchecking it
                // can re-enable the prompt before the dialog closes.
                override fun onCheckedChanged(isChecked: Boolean) {
                    settings.setPraiseFinished(applicationContext, isChecked)
                }
            })
            praiseDialog.show()
        }
    }

    private fun hideImportView() {
        importView!!.visibility = View.GONE
    }


    // A grant carries on with the same setup as an answer to any code but 123 below.
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
        super.onPermissionsGranted(requestCode, perms)
        if (requestCode != 123) onPermissionsDenied(requestCode, perms)
    }

    override fun onPermissionsDenied(
        requestCode: Int,
        perms: List<String>
    ) {
        // Code 123 only shows a toast and leaves the import view and setup untouched.
        super.onPermissionsDenied(requestCode, perms)
        if (requestCode == 123) {
            Toast.makeText(this, decodeString(70, 77, 7319), Toast.LENGTH_LONG).show()
        } else {
            // These steps repeat the tail of initView and also load gallery images and start the
            // settings page's permission check; the fragments must already exist, as `!!` throws
            // otherwise.
            hideImportView()
            startFloatService()
            galleryFragment!!.loadImages()
            settingFragment!!.startPermissionCheck()
            showDailyPrompt()
        }
    }

    override fun createBinding(): ActivityMainBinding {
        return ActivityMainBinding.inflate(layoutInflater)
    }

    /**
     * The order matters here: fragments and titles must be filled before the pager adapter and tab
     * data read them, and handleIntent runs last so the prompt sees a built screen.
     */
    override fun initView() {
        importView = findViewById(R.id.import_screen)
        importView!!.setOnClickListener { view: View -> MainActivity.onViewClick(view) }
        // The null checks keep a second call from adding fragments again, but titles and tab
        // entities are appended on every call.
        if (galleryFragment == null) {
            galleryFragment = ImageListFragment()
            galleryFragment!!.setClickListener(View.OnClickListener { view: View ->
                MainActivity.onImportClick(
                    this,
                    view
                )
            })
            fragments.add(galleryFragment!!)
        }
        if (settingFragment == null) {
            settingFragment = PermissionFragment()
            fragments.add(settingFragment!!)
        }
        titles.add(getString(R.string.gallery))
        titles.add(getString(R.string.setting))

        val select: CustomTabEntity = TabEntity(titles.get(0), pressedIcons.get(0), normalIcons.get(0))
        tabEntities.add(select)

        val select1: CustomTabEntity = TabEntity(titles.get(1), pressedIcons.get(1), normalIcons.get(1))
        tabEntities.add(select1)
        binding.viewPager.setAdapter(
            FragmentTitlePagerAdapter(getSupportFragmentManager(), fragments, titles)
        )
        // The pager listener and the tab listener below keep the pager, the tab strip and the
        // title text on the same position, whichever one the user moves.
        binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            private val encoded = shortArrayOf(
                4413, 4412, 4354, 4403, 4405, 4407, 4373, 4403, 4414, 4414, 4407, 4384, 4395,
                4372, 4384, 4403, 4405, 4415, 4407, 4412, 4390, 3566, 3567, 3537, 3552, 3558, 3556, 3538, 3556,
                3573, 3573, 3560, 3567, 3558, 3527, 3571, 3552, 3558, 3564, 3556, 3567, 3573, 5541, 5556, 5556,
                5544, 5549, 5543, 5541, 5552, 5549, 5547, 5546, 5511, 5547, 5546, 5552, 5537, 5564, 5552, 267, 269,
                256, 256, 265, 286, 277, 307, 280, 269, 270, 307, 287, 265, 280, 307, 271, 256, 261, 271, 263, 3451,
                3437, 3452, 3415, 3452, 3433, 3434, 3415, 3439, 3433, 3428, 3428, 3437, 3450, 3441, 3415, 3435,
                3428, 3425, 3435, 3427
            )

            // Decodes a string from this listener's XOR-encoded table
            private fun decodeString(start: Int, end: Int, key: Int): String {
                val chars = CharArray(end - start)
                for (index in 0 until end - start) {
                    chars[index] = (encoded[start + index].toInt() xor key).toChar()
                }
                return String(chars)
            }

            // Position 0 resumes the gallery analytics page and pauses the settings one; any other
            // position does the reverse. Each switch also logs its own decoded event.
            override fun onPageSelected(position: Int) {
                MainActivity.getBinding(this@MainActivity).settingLayout.setCurrentTab(position)
                MainActivity.getBinding(this@MainActivity).titleText
                    .setText(MainActivity.getTitles(this@MainActivity).get(position))
                val key1 = decodeString(0, 21, 4434)
                val key2 = decodeString(21, 42, 3457)
                if (position == 0) {
                    UMPostUtils.INSTANCE.onFragmentResume(applicationContext, key1)
                    UMPostUtils.INSTANCE.onFragmentPause(applicationContext, key2)
                    UMPostUtils.INSTANCE.onEvent(
                        applicationContext,
                        decodeString(
                            60,
                            81,
                            364
                        )
                    )
                } else {
                    UMPostUtils.INSTANCE.onFragmentResume(applicationContext, key2)
                    UMPostUtils.INSTANCE.onFragmentPause(applicationContext, key1)
                    UMPostUtils.INSTANCE.onEvent(
                        applicationContext,
                        decodeString(
                            81,
                            102,
                            3336
                        )
                    )
                }
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageScrollStateChanged(state: Int) {
            }
        })

        binding.settingLayout.setTabData(tabEntities)
        binding.settingLayout.setOnTabSelectListener(object : OnTabSelectListener {
            override fun onTabSelect(position: Int) {
                MainActivity.getBinding(this@MainActivity).viewPager.setCurrentItem(position)
            }

            override fun onTabReselect(position: Int) {
            }
        })

        // The import view is hidden before the intent is handled, the same as after a non-123
        // permission result.
        hideImportView()
        startFloatService()
        handleIntent()
    }

    /**
     * Ad resources are released before super.onDestroy; the fragment and tab lists are cleared
     * afterwards so the instance keeps no references to them.
     */
    override fun onDestroy() {
        TTAdvUtil.expressListImgDestroy()
        super.onDestroy()
        fragments.clear()
        tabEntities.clear()
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        handleIntent()
    }

    /**
     * `resumed` is cleared after super.onPause and set after super.onResume, so it is true only
     * between those two calls.
     */
    override fun onPause() {
        super.onPause()
        resumed = false
        UMPostUtils.INSTANCE.onActivityPause(applicationContext)
    }

    override fun onResume() {
        super.onResume()
        UMPostUtils.INSTANCE.onActivityResume(applicationContext)
        resumed = true
    }

    private fun onSettingsReady() {
    }

}
