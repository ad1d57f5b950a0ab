package app.permission

import android.os.Build

/**
 * Tells the phone maker's own devices, where its ad network can serve splash ads.
 */
object HuaweiChecker {

    fun isHuaweiDevice(): Boolean =
        Build.MANUFACTURER.equals("HUAWEI", true) || Build.BRAND.equals("HUAWEI", true)

    fun isHonorDevice(): Boolean =
        Build.MANUFACTURER.equals("HONOR", true) || Build.BRAND.equals("HONOR", true)
}
