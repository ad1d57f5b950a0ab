/*
 * Runs the launch screen: it loads a splash ad into the layout's container, shows a privacy dialog
 * while no choice is saved, then waits for the ad SDK or a short countdown before leaving for
 * MainActivity. Control moves through one Handler. initSplash leads to checkAdReady, which starts
 * either the countdown or a 500 ms polling loop that waits for the ad SDK to initialise. The ad's
 * click, success, close and failure callbacks, the end of the countdown and the retry give-up all
 * meet in goToMain. There the navReady flag, toggled by onPause and onResume, holds navigation
 * back while the screen is paused.
 */
package com.belnofen.click.ido.screenshot.activity

import android.content.Intent
import android.os.Handler
import android.util.Log
import android.view.KeyEvent
import android.widget.FrameLayout
import app.adswitch.AdInfo
import app.adswitch.AdManager
import app.binding.SplashBinding
import app.bitmap.SettingsKeys
import permission.PermissionHelper
import app.privacy.PrivacyDialog
import app.splash.AdListener
import app.splash.SplashAdRequest
import com.zenvivel.toutiaolibrary.TTManagerHolder
import com.zenvivel.umlibrary.UMPostUtils
import com.kmfengyejwlkj.hfglpapp.R
import com.belnofen.click.ido.screenshot.MyApplication
import com.belnofen.click.ido.screenshot.base.BaseActivity

class SplashActivity : BaseActivity<SplashBinding>() {
    /**
     * Created while the activity is constructed, so the no-argument Handler binds to that thread's
     * looper; every task posted below runs there and touches the fields without locking.
     */
    private val handler = Handler()
    /**
     * Shared request: initSplash attaches the container and loads it, and retryTtInit later sets
     * the fallback flag and ad list before starting the loader.
     */
    private val adBuilder = SplashAdRequest(this)
        .setTitle("")
        .setCodeId(decode(0, 9, 4535))
        .setTimeout(3)
        .setShowSkip(false)
        .setListener(object : AdListener {
            // Showing the ad leads nowhere; navigation waits for a later click, close, success or
            // failure callback.
            override fun onShow() {
            }

            // Each remaining callback routes to goToMain, whose navReady gate decides whether
            // leaving happens now or at the next onResume.
            override fun onClick() {
                onAdDone(this@SplashActivity)
            }

            override fun onSuccess() {
                onAdDone(this@SplashActivity)
            }

            override fun onAdClosed() {
                onAdDone(this@SplashActivity)
            }

            override fun onAdFailed() {
                onAdDone(this@SplashActivity)
            }
        })
    /**
     * Ticks left; with a start of 3 the activity leaves two ticks, about two seconds, after the
     * countdown begins.
     */
    private var countdownSeconds = 3
    /**
     * Counts reposts of the init retry; once it reaches 5 the retry stops waiting and navigates.
     */
    private var initRetryCount = 0
    /**
     * Gate for goToMain: false before the first onResume and while paused, true while resumed.
     */
    private var navReady = false
    /**
     * Keeps checkAdReady from posting the retry task more than once.
     */
    private var adRequested = false
    /**
     * Read from the launch intent; when false the activity finishes without starting MainActivity.
     */
    private var shouldShowMain = true
    private var container: FrameLayout? = null
    /**
     * Built once by scheduleInitRetry; checkAdReady and retryTtInit dereference it with !!, so
     * scheduleInitRetry must run first.
     */
    private var initRetryTask: Runnable? = null
    private var countdownTask: Runnable? = null
    /**
     * Set when the countdown starts and passed on to MainActivity as an extra.
     */
    private var launchedAd = false

    /**
     * The null check keeps one Runnable instance, which retryTtInit reposts.
     */
    private fun scheduleInitRetry() {
        if (initRetryTask == null) {
            initRetryTask = Runnable { retryTtInit(this) }
        }
    }

    /**
     * In the deferred case it runs twice: the first call, made while navReady is false, only arms
     * the flag; the onResume that follows sees it set and calls again to really leave.
     */
    private fun goToMain() {
        if (!navReady) {
            navReady = true
            return
        }
        // When the app reports itself in the foreground the splash just closes, without opening
        // MainActivity.
        if (MyApplication.getAppForeground()) {
            finish()
            return
        }
        if (shouldShowMain) {
            val intent = Intent(this, MainActivity::class.java)
            intent.putExtra(decode(142, 158, 9349), launchedAd)
            startActivity(intent)
        }
        // Passing 0 and 0 to overridePendingTransition removes the transition animation of the
        // finish.
        finish()
        overridePendingTransition(0, 0)
    }

    private fun checkAdReady() {
        // The event carries one key whose value tells whether this launch will go on to
        // MainActivity.
        val values = HashMap<String, String>()
        if (shouldShowMain) {
            values[decode(158, 164, 6933)] = decode(164, 170, 2637)
        } else {
            values[decode(158, 164, 6933)] = decode(170, 176, 8088)
        }
        UMPostUtils.onEventMap(applicationContext, decode(194, 211, 8183), values)
        // With the required permissions present the countdown alone drives navigation; otherwise
        // the ad SDK retry loop starts after 500 ms.
        if (PermissionHelper.hasRequiredPermissions(this)) {
            startCountdown()
        } else if (!adRequested) {
            adRequested = true
            handler.postDelayed(initRetryTask!!, 500L)
        }
    }

    private fun startCountdown() {
        try {
            // Set before posting, so it stays true even when posting throws and the catch falls
            // through to goToMain.
            launchedAd = true
            countdownTask = Runnable { tickCountdown(this) }
            // The first tick runs at once rather than after a second.
            handler.post(countdownTask!!)
        } catch (e: Exception) {
            e.printStackTrace()
            goToMain()
        }
    }

    override fun initView() {
        container = findViewById<FrameLayout>(R.id.container)
        initSplash()
    }

    private fun initSplash() {
        // Defaults to true, so a launch without this extra goes on to MainActivity.
        shouldShowMain = intent.getBooleanExtra(
            decode(59, 65, 1393),
            true
        )
        // Must precede checkAdReady, which is reached below or from the dialog and dereferences
        // initRetryTask.
        scheduleInitRetry()
        // Loading starts before the privacy choice is made.
        adBuilder.attachContainer(container)
        AdManager.getInstance().getSplashLoader().load(adBuilder)
        // State 0 means no choice is saved; confirming saves 1, so the dialog keeps appearing on
        // launch until the user accepts.
        if (SettingsKeys.getPrivacyState(applicationContext) == 0) {
            val dialog =
                PrivacyDialog(this, getString(R.string.privacy_policy_text))
            dialog.setCallback(object : PrivacyDialog.PrivacyDialogListener {
                override fun onCancel() {
                    UMPostUtils.submitPolicyGrant(applicationContext, false)
                    // Declining reports the refusal and then ends the process, so the splash never
                    // navigates.
                    UMPostUtils.onKillProcess(application)
                }

                override fun onConfirm() {
                    SettingsKeys.setPrivacyState(applicationContext, 1)
                    UMPostUtils.submitPolicyGrant(applicationContext, true)
                    (application as MyApplication).initSdks()
                    onPolicyDone(this@SplashActivity)
                }
            })
            dialog.show()
        } else {
            checkAdReady()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        MyApplication.setAppStarted(false)
    }

    override fun onKeyDown(
        keyCode: Int,
        event: KeyEvent
    ): Boolean {
        // Back skips the superclass handling and is reported as unhandled; every other key gets
        // the default.
        return if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            false
        } else {
            super.onKeyDown(keyCode, event)
        }
    }

    override fun onPause() {
        super.onPause()
        // While cleared, any goToMain call only re-arms the flag.
        navReady = false
        UMPostUtils.onActivityPause(this)
    }

    override fun onResume() {
        super.onResume()
        // A goToMain attempt made while paused left navReady true, so it is replayed here;
        // afterwards the flag is set so later calls navigate at once.
        if (navReady) {
            goToMain()
        }
        navReady = true
        UMPostUtils.onActivityResume(this)
    }

    override fun createBinding(): SplashBinding {
        return SplashBinding.inflate(layoutInflater)
    }

    companion object {
        /**
         * Polls the ad SDK state. On success it configures the request from the saved ad config,
         * using the fallback when none exists, and starts the loader, leaving navigation to the ad
         * callbacks. Otherwise it reposts itself every 500 ms: runs at counts 0 to 4 each
         * increment and repost, and the sixth run sees 5 and leaves, about three seconds after the
         * first post.
         */
        private fun retryTtInit(activity: SplashActivity) {
            if (TTManagerHolder.getInitSuccess()) {
                val hasConfig = PermissionHelper.hasAdConfig(
                    activity.applicationContext
                )
                if (!hasConfig) {
                    Log.e(
                        decode(107, 121, 2707),
                        decode(121, 142, 7867)
                    )
                }
                val infos: Array<AdInfo>? = if (hasConfig)
                    PermissionHelper.getAdInfos(
                        activity.applicationContext
                    )
                else
                    null
                activity.adBuilder.setFallback(!hasConfig)
                activity.adBuilder.setAdInfos(infos)
                AdManager.getInstance().getSplashLoader().start()
            } else if (activity.initRetryCount >= 5) {
                // navReady is set first so goToMain navigates at once instead of only arming the
                // gate.
                activity.navReady = true
                activity.goToMain()
            } else {
                activity.initRetryCount++
                activity.handler.postDelayed(
                    activity.initRetryTask!!,
                    500L
                )
            }
        }

        private fun onPolicyDone(activity: SplashActivity) {
            activity.checkAdReady()
        }

        private fun tickCountdown(activity: SplashActivity) {
            // Counting from 3: the first tick takes it to 2, the next a second later to 1, and the
            // third a second after that leaves.
            if (activity.countdownSeconds == 1) {
                // Drops any queued copy of the task before leaving.
                activity.handler.removeCallbacks(activity.countdownTask!!)
                activity.goToMain()
            } else {
                activity.countdownSeconds--
                activity.handler.postDelayed(
                    activity.countdownTask!!,
                    1000L
                )
            }
        }

        private fun onAdDone(activity: SplashActivity) {
            activity.goToMain()
        }

        // XOR-decodes the slice [start, end) of ENCODED with the given key.
        private fun decode(start: Int, end: Int, key: Int): String {
            // Output length is end minus start, one character per element; decode(158, 164, k),
            // for example, gives six characters.
            val sb = StringBuilder(end - start)
            for (i in start until end) {
                // toInt sign-extends negative elements and toChar keeps the low 16 bits, so a
                // negative entry decodes like its unsigned 16-bit value.
                sb.append((ENCODED[i].toInt() xor key).toChar())
            }
            return sb.toString()
        }

        /**
         * Encoded character codes read by decode; each call site names its own slice and key.
         */
        private val ENCODED = shortArrayOf(
            4495,
            4495,
            4480,
            4481,
            4487,
            4495,
            4482,
            4485,
            4487,
            10174,
            10141,
            10113,
            10124,
            10142,
            10117,
            10171,
            10116,
            10120,
            10138,
            10159,
            10136,
            10116,
            10113,
            10121,
            10120,
            10143,
            10181,
            10137,
            10117,
            10116,
            10142,
            10180,
            10215,
            1995,
            10215,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10128,
            10215,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10189,
            10128,
            10180,
            1304,
            1282,
            1336,
            1298,
            1310,
            1311,
            9261,
            9276,
            9276,
            9248,
            9253,
            9263,
            9261,
            9272,
            9253,
            9251,
            9250,
            9231,
            9251,
            9250,
            9272,
            9257,
            9268,
            9272,
            9262,
            9266,
            9267,
            9257,
            9342,
            9322,
            967,
            982,
            982,
            970,
            975,
            965,
            967,
            978,
            975,
            969,
            968,
            997,
            969,
            968,
            978,
            963,
            990,
            978,
            2752,
            2787,
            2815,
            2802,
            2784,
            2811,
            2770,
            2800,
            2791,
            2810,
            2789,
            2810,
            2791,
            2794,
            7912,
            7883,
            7895,
            7898,
            7880,
            7891,
            7930,
            7896,
            7887,
            7890,
            7885,
            7890,
            7887,
            7874,
            7835,
            7922,
            7912,
            7835,
            7924,
            7933,
            7933,
            9452,
            9462,
            9430,
            9453,
            9450,
            9458,
            9421,
            9444,
            9449,
            9443,
            9430,
            9461,
            9449,
            9444,
            9462,
            9453,
            7014,
            7013,
            7033,
            7028,
            7014,
            7037,
            2596,
            2622,
            2564,
            2606,
            2594,
            2595,
            8182,
            8183,
            8145,
            8187,
            8183,
            8182,
            9034,
            9051,
            9051,
            9031,
            9026,
            9032,
            9034,
            9055,
            9026,
            9028,
            9029,
            9064,
            9028,
            9029,
            9055,
            9038,
            9043,
            9055,
            8081,
            8091,
            8086,
            8068,
            8095,
            8104,
            8068,
            8095,
            8088,
            8064,
            8104,
            8094,
            8089,
            8104,
            8086,
            8071,
            8071,
            3578,
            3558,
            3559,
            3581,
            3498,
            3518,
            -2905,
            -2892,
            -2905,
            -2900,
            -2890,
            6827,
            6828,
            6820,
            6830,
            6819,
            6838,
            6823,
            6890,
            6830,
            6819,
            6843,
            6829,
            6839,
            6838,
            6795,
            6828,
            6820,
            6830,
            6819,
            6838,
            6823,
            6832,
            6891
        )
    }
}
