package app.splash

import android.app.Activity
import android.view.ViewGroup
import app.adswitch.AdInfo

/**
 * One splash request: built by the splash screen, read by SplashPresenter. The one code id given
 * serves every network of the request.
 */
class SplashAdRequest(private val activity: Activity) {

    private var title = ""
    private var codeId: String? = null
    private var timeoutSeconds = 0
    private var showSkip = false
    private var listener: AdListener? = null
    private var container: ViewGroup? = null
    private var fallback = false
    private var adInfos: Array<AdInfo>? = null

    fun setTitle(title: String) = apply { this.title = title }

    fun setCodeId(codeId: String) = apply { this.codeId = codeId }

    fun setTimeout(seconds: Int) = apply { timeoutSeconds = seconds }

    fun setShowSkip(showSkip: Boolean) = apply { this.showSkip = showSkip }

    fun setListener(listener: AdListener) = apply { this.listener = listener }

    fun attachContainer(container: ViewGroup?) = apply { this.container = container }

    /** Without switch data the splash shows no ad and only counts down. */
    fun setFallback(fallback: Boolean) = apply { this.fallback = fallback }

    /** The networks to try, in order. */
    fun setAdInfos(adInfos: Array<AdInfo>?) = apply { this.adInfos = adInfos }

    fun getActivity(): Activity = activity

    fun getContainer(): ViewGroup = container!!

    fun getListener(): AdListener? = listener

    fun getAdTypes(): Array<AdInfo> = adInfos ?: emptyArray()

    fun isSplashOnly(): Boolean = fallback

    fun getSkipSeconds(): Int = timeoutSeconds

    /** The VIP button is the splash's skip button. */
    fun isShowVip(): Boolean = showSkip

    fun getTtCodeId(): String? = codeId

    fun getTtMoreCodeId(): String? = codeId

    fun getTxCodeId(): String? = codeId

    fun getHwCodeId(): String? = codeId

    fun getKsCodeId(): String = codeId.orEmpty()

    /** The first network's load option: how long the splash may take, in seconds. */
    fun getTtSplashOption(): Int = timeoutSeconds

    /** The app shows no image of its own over the splash. */
    fun getAdImageRes(): Int = -1

    /** Drops the screen's listener and container once the splash has ended. */
    fun release() {
        listener = null
        container = null
    }
}
