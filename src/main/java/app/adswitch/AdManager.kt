package app.adswitch

import android.app.Application
import android.content.Context
import app.splash.SplashAdRequest
import app.splash.SplashPresenter

/**
 * The app's ad switch: the stored switch data (AdSwitchCache) and the splash loader. No switch
 * server is contacted; init only keeps the app's identity.
 */
class AdManager private constructor() {

    private var application: Application? = null
    private var packageName: String? = null
    private var versionCode = 0
    private var channel: String? = null

    private val switchCache = AdSwitchCache()
    private val config = RemoteConfig()
    private val splashLoader = SplashLoader()

    fun init(application: Application, packageName: String, versionCode: Int, channel: String?) {
        this.application = application
        this.packageName = packageName
        this.versionCode = versionCode
        this.channel = channel
    }

    fun getSwitchCache(): AdSwitchCache = switchCache

    fun getConfig(): RemoteConfig = config

    fun getSplashLoader(): SplashLoader = splashLoader

    inner class RemoteConfig {
        /** The action's interval in seconds from the stored switch data; 0 when it has none. */
        fun getRemoteConfigInt(context: Context, key: String): Int {
            // isAdOpen loads the stored switch data when none is cached yet.
            switchCache.isAdOpen(context, key)
            val entry = switchCache.getResponseData()?.getData()?.firstOrNull { it.uadActionKey == key }
            return entry?.uadIntervalSeconds ?: 0
        }
    }

    class SplashLoader {
        private var presenter: SplashPresenter? = null

        /** Builds the splash views into the request's container. */
        fun load(request: SplashAdRequest) {
            presenter = SplashPresenter(request)
        }

        /** Starts the loaded splash: its countdown, or its networks in the request's order. */
        fun start() {
            presenter?.startSplash()
        }
    }

    companion object {
        private val instance = AdManager()

        @JvmStatic
        fun getInstance(): AdManager = instance
    }
}
