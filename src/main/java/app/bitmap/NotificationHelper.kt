/*
 * Builds and posts one ongoing notification under a fixed id, optionally with a custom view whose
 * three buttons fire two broadcasts and open SplashActivity. show stores the caller's context and
 * the built notification in object-wide fields, and cancel, refresh and getNotification read them,
 * so cancel and refresh throw on their !! until show has run once. Channel id, channel name,
 * broadcast action and extra key are rebuilt by decode from slices of the encoded table, and
 * commandIntent reuses the same action and key as the buttons.
 */
package app.bitmap

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.kmfengyejwlkj.hfglpapp.R
import com.belnofen.click.ido.screenshot.activity.SplashActivity

object NotificationHelper {

    private var channel: NotificationChannel? = null
    private var notification: Notification? = null
    private var appContext: Context? = null
    /**
     * Every notify and refresh uses this one id, so each show replaces the notification already
     * posted instead of adding another.
     */
    private var notificationId = 5

    fun show(context: Context, supportRemoteView: Boolean) {
        appContext = context
        // The channel id is the same slice as the NotificationChannel id below, so on API 26+ the
        // builder posts into that channel.
        val builder = NotificationCompat.Builder(context.applicationContext, decode(7, 17, 9318))
            .setOngoing(true)
            .setSmallIcon(R.mipmap.notification_icon)
            .setPriority(0)

        if (Build.VERSION.SDK_INT >= 26) {
            // Created whatever supportRemoteView is, so the notification always has its channel.
            // The channel is built once and reused; creating an existing channel again does not
            // reset importance the user changed.
            if (channel == null) {
                channel = NotificationChannel(
                    decode(7, 17, 9318),
                    decode(49, 53, 7899),
                    NotificationManager.IMPORTANCE_DEFAULT
                )
            }
            channel?.enableLights(false)
            channel?.setSound(null, null)
            NotificationManagerCompat.from(context.applicationContext).createNotificationChannel(channel!!)
        }

        if (supportRemoteView) {
            // Android 12 requires PendingIntents of apps targeting it to state their mutability,
            // hence FLAG_IMMUTABLE there; earlier versions use FLAG_UPDATE_CURRENT so a matching
            // PendingIntent picks up the new extras.
            val flags = if (Build.VERSION.SDK_INT >= 31) {
                PendingIntent.FLAG_IMMUTABLE
            } else {
                PendingIntent.FLAG_UPDATE_CURRENT
            }

            val captureIntent = Intent(decode(17, 45, 5505)).apply {
                putExtra(decode(45, 49, 6444), 2)
            }
            // Request codes 0 and 1 keep the two broadcasts apart: both intents share one action
            // and differ only in the extra (2 vs 4), and PendingIntent matching ignores extras.
            val capturePendingIntent = PendingIntent.getBroadcast(
                appContext!!.applicationContext,
                0,
                captureIntent,
                flags
            )

            val scrollCaptureIntent = Intent(decode(17, 45, 5505)).apply {
                putExtra(decode(45, 49, 6444), 4)
            }
            val scrollCapturePendingIntent = PendingIntent.getBroadcast(
                appContext!!.applicationContext,
                1,
                scrollCaptureIntent,
                flags
            )

            val homeIntent = Intent(appContext!!.applicationContext, SplashActivity::class.java).apply {
                // Inside apply, flags is the Intent's own flag field, shadowing the local
                // PendingIntent flags declared above.
                this.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }
            val homePendingIntent = PendingIntent.getActivity(
                appContext!!.applicationContext,
                2,
                homeIntent,
                flags
            )

            val remoteViews = RemoteViews(context.packageName, R.layout.notification_layout).apply {
                setOnClickPendingIntent(R.id.notification_screenshot, capturePendingIntent)
                setOnClickPendingIntent(R.id.notification_long_screenshot, scrollCapturePendingIntent)
                setOnClickPendingIntent(R.id.notification_home_img, homePendingIntent)
            }

            builder
                .setTicker("")
                .setCustomContentView(remoteViews)
                .setAutoCancel(false)
        }

        notification = builder.build()
        // Assigned after build, replacing the flags the builder set; FLAG_NO_CLEAR keeps the
        // notification through a clear-all.
        notification!!.flags = Notification.FLAG_NO_CLEAR or Notification.FLAG_ONGOING_EVENT
        NotificationManagerCompat.from(context.applicationContext).notify(notificationId, notification!!)
    }

    fun cancel() {
        // Removes every notification this app has posted, not just the one under notificationId.
        NotificationManagerCompat.from(appContext!!.applicationContext).cancelAll()
    }

    /** A command for FloatButtonService's receiver: the buttons' action with the given type. */
    fun commandIntent(context: Context, type: Int): Intent =
        Intent(decode(17, 45, 5505)).setPackage(context.packageName).putExtra(decode(45, 49, 6444), type)

    fun getNotificationId(): Int =
        notificationId

    /**
     * Null until show has built a notification.
     */
    fun getNotification(): Notification? =
        notification

    /** 将 [encoded] 中 [start, end) 区间的字符与 [key] 异或，还原为字符串。 */
    private fun decode(start: Int, end: Int, key: Int): String {
        // The result length is end - start; start must not exceed end, and end must not exceed
        // encoded.size, or this throws.
        val buf = CharArray(end - start)
        for (i in 0 until end - start) {
            buf[i] = (encoded[start + i].toInt() xor key).toChar()
        }

        return String(buf)
    }

    fun refresh() {
        NotificationManagerCompat.from(appContext!!.applicationContext.applicationContext)
            .notify(notificationId, notification!!)
    }

    /**
     * Slices read here: [7,17) and [49,53) for the channel, [17,45) for the broadcast action,
     * [45,49) for the extra key; decode's hard-coded ranges depend on these positions.
     */
    private val encoded = shortArrayOf(9154, 9166, 9167, 9173, 9156, 9177, 9173, 9269, 9221, 9236, 9219, 9219, 9224, 9269, 9230, 9225, 9234, 5602, 5614, 5612, 5551, 5618, 5602, 5619, 5604, 5604, 5615, 5618, 5609, 5614, 5621, 5551, 5618, 5609, 5614, 5622, 5551, 5603, 5621, 5615, 5551, 5623, 5608, 5604, 5622, 6474, 6464, 6477, 6475, 31985, 17044, -28991, 26942)
}
