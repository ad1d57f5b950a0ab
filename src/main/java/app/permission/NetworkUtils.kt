package app.permission

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /** True when the device has an active, connected network. */
    @Suppress("DEPRECATION")
    fun isNetworkAvailable(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected == true
    }
}
