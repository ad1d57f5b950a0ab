package app.splash

/**
 * What the splash screen hears from its splash ad. SplashPresenter reports a failure as onFail and
 * the VIP (skip) button as onVipClick; they reach the failed and closed handlers the screen
 * implements.
 */
interface AdListener {
    fun onShow()

    fun onClick()

    fun onSuccess()

    fun onAdClosed()

    fun onAdFailed()

    fun onFail() = onAdFailed()

    fun onVipClick() = onAdClosed()
}
