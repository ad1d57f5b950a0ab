package app.permission

import android.os.Build
import java.util.Locale

/** Makers whose ROMs keep their own auto-start list, which stops an app's work in the background. */
object AutoStartLauncher {
    private val brands = setOf("xiaomi", "redmi", "huawei", "honor", "oppo", "vivo", "meizu", "oneplus", "letv", "samsung")

    fun isSupportedBrand(): Boolean =
        Build.BRAND.lowercase(Locale.ROOT) in brands || Build.MANUFACTURER.lowercase(Locale.ROOT) in brands
}
