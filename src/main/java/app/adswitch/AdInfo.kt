package app.adswitch

/**
 * The ad networks a splash can be loaded from, in the order they are declared. SplashPresenter
 * names them by network; AdSwitchCache names the same constants by position (DEFAULT is the
 * first), and a sort token it does not know falls back to DEFAULT.
 */
enum class AdInfo {
    CSJ, GDT, GMS, KS, CSJ_MORE;

    companion object {
        @JvmField val DEFAULT = CSJ
        @JvmField val PRIMARY = GDT
        @JvmField val SECONDARY = GMS
        @JvmField val TERTIARY = KS
        @JvmField val QUATERNARY = CSJ_MORE
    }
}
