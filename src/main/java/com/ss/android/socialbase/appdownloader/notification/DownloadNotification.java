/*
 * Builds and posts the notification for one download id. Each call to updateNotification rebuilds
 * it from scratch. buildNotification maps the inherited status to a notification type (0 means
 * nothing is shown) and picks a small icon. It attaches PendingIntents that target
 * DownloadHandlerService, then fills a custom RemoteViews layout whose texts, progress bar and
 * visible sub-layouts depend on the type, the status, the failure cause and several per-download
 * DownloadSetting values. updateNotificationItem refreshes the cached path, name and extra from a
 * DownloadInfo, and extra later decides whether the action view is shown. Every setting key,
 * action, extra name and resource name comes from decryptString over a static table.
 */
package com.ss.android.socialbase.appdownloader.notification;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.ss.android.socialbase.appdownloader.AppDownloadManager;
import com.ss.android.socialbase.appdownloader.AppInstallHelper;
import com.ss.android.socialbase.appdownloader.DownloadConfigReader;
import com.ss.android.socialbase.appdownloader.DownloadHandlerService;
import com.ss.android.socialbase.appdownloader.ResourceHelper;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.downloader.DownloadProcessDispatcher;
import com.ss.android.socialbase.downloader.downloader.Downloader;
import com.ss.android.socialbase.downloader.exception.BaseException;
import com.ss.android.socialbase.downloader.model.DownloadInfo;
import com.ss.android.socialbase.downloader.notification.AbsNotificationItem;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

/**
 * One instance per download id. Status, byte counts, title, first-show time, click counts and
 * notify() come from AbsNotificationItem, and this class only turns that state into a
 * Notification.
 */
public class DownloadNotification extends AbsNotificationItem {
    /**
     * Holds the application context, so a long-lived notification item does not keep the caller's
     * context alive.
     */
    private final Context context;
    /**
     * Resources of the application context, cached once and used for most string lookups below.
     */
    private final Resources resources;
    private String savePath;
    private String fileName;
    /**
     * Read only by AppInstallHelper.shouldSkipInstall, which hides the action view for active and
     * paused notifications.
     */
    private String extra;

    /**
     * context must not be null, because getApplicationContext is called on it directly.
     */
    public DownloadNotification(Context context, int id, String title, String savePath, String fileName, String extra) {
        super(id, title);
        this.savePath = savePath;
        this.fileName = fileName;
        this.extra = extra;
        this.context = context.getApplicationContext();
        this.resources = this.context.getResources();
    }

    /**
     * e may be null. force is passed as the indeterminate flag of the progress bar. Returns null
     * when the status maps to type 0, and updateNotification still passes that null on to notify.
     */
    private Notification buildNotification(BaseException e, boolean force) {
        int status = getStatus();
        // In the rest of this method, types 1 and 4 are handled as active downloads, type 2 gets
        // the paused icon, type 3 is the finished or failed case, and any other nonzero value ends
        // with an empty title.
        int notificationType = AppInstallHelper.mapStatus(status);
        if (notificationType == 0) {
            return null;
        }
        NotificationCompat.Builder builder = createBuilder();
        // Using the first-show time instead of the current time keeps the notification's timestamp
        // and ordering stable across repeated rebuilds.
        builder.setWhen(getFirstShowTime());

        int downloadId = getId();
        // clickSetting and the later setting are obtained for the same id, so they are read from
        // the same per-download configuration.
        DownloadSetting clickSetting = DownloadSetting.obtain(downloadId);
        // Grouping needs API 24 or higher, and the setting must equal 1 (default 0). The
        // notification joins a group but is never its summary.
        if (Build.VERSION.SDK_INT >= 24 && clickSetting.optInt(decryptString(40, 62, 1479), 0) == 1) {
            builder.setGroup(decryptString(62, 102, 5137)).setGroupSummary(false);
        }
        // Returns 0 only when the configured icon id is 0. The small icon is then left unset.
        int iconRes = getNotificationIcon(notificationType, downloadId);
        if (iconRes != 0) {
            builder.setSmallIcon(iconRes);
        }

        // Default click action. For type 3 it is replaced unless the status is -1 or -4.
        String action = decryptString(102, 149, 7934);
        // Types 1, 4 and 2 share one content intent. Only the active types 1 and 4 are ongoing, so
        // the paused type 2 can be swiped away. None of them auto-cancel on click.
        if (notificationType == 1 || notificationType == 4 || notificationType == 2) {
            builder.setContentIntent(createActionIntent(action, notificationType, downloadId));
            builder.setOngoing(notificationType == 1 || notificationType == 4);
            builder.setAutoCancel(false);
        } else if (notificationType == 3) {
            builder.setOngoing(false);
            builder.setAutoCancel(true);
            if (status != -1 && status != -4) {
                // For status -3 with this setting at 0 (default 1), a click no longer cancels it.
                // It stays ongoing until the user has clicked install at least once, then becomes
                // dismissable.
                if (status == -3 && clickSetting.optInt(decryptString(187, 225, 513), 1) == 0) {
                    builder.setAutoCancel(false);
                    if (getClickInstallTimes() > 0) {
                        builder.setOngoing(false);
                    } else {
                        builder.setOngoing(true);
                    }
                }
                action = decryptString(149, 187, 4983);
            }
            builder.setContentIntent(createActionIntent(action, notificationType, downloadId));
            builder.setDeleteIntent(createActionIntent(decryptString(225, 263, 2850), notificationType, downloadId));
        }
        // Integer percentage that floors. Example: 3,145,728 of 12,582,912 bytes gives 314,572,800
        // / 12,582,912 = 25. An unknown or zero total leaves 0, which avoids division by zero. The
        // multiply is done in long, so large files do not overflow.
        long currentBytes = getCurBytes();
        long totalBytes = getTotalBytes();
        int progress = 0;
        if (totalBytes > 0) {
            progress = (int) (currentBytes * 100L / totalBytes);
        }

        String title = getTitle();
        // An empty or null title falls back to a string resource, which is later replaced by most
        // branches anyway.
        if (TextUtils.isEmpty(title)) {
            title = resources.getString(ResourceHelper.findResourceIdInAppContext(decryptString(263, 302, 2867)));
        }
        // A new RemoteViews is created on every build, so visibility changes from an earlier
        // update never carry over.
        RemoteViews remoteViews = createRemoteViews();

        int actionTextId = DownloadConfigReader.getActionViewId();
        DownloadSetting setting = DownloadSetting.obtain(downloadId);
        // Unless this switch equals 1, the action view gets its own click intent. The same switch
        // later changes the paused layout, the finished-install text and the auto-cancel and
        // ongoing handling at the end.
        if (setting.optInt(decryptString(302, 320, 7788)) != 1) {
            remoteViews.setOnClickPendingIntent(actionTextId, createActionIntent(decryptString(320, 363, 6190), notificationType, downloadId));
        }
        // This tiered setting is compared against 1 and 2 throughout. At 1 or higher the action
        // view gets the configured background drawable and white text (-1 is the ARGB value for
        // opaque white).
        if (DownloadSetting.obtain(downloadId).optInt(decryptString(363, 385, 2916)) >= 1) {
            remoteViews.setInt(actionTextId, decryptString(385, 406, 5048), DownloadConfigReader.getBackgroundDrawableId());
            remoteViews.setTextColor(actionTextId, -1);
        }

        remoteViews.setTextViewText(DownloadConfigReader.getTitleViewId(), title);
        // getStateIcon picks the styled or the plain progress bar. The bar starts visible here,
        // and the type branches below hide it again where needed.
        int contentActionId = getStateIcon(downloadId);
        remoteViews.setViewVisibility(contentActionId, 0);
        // Max is 100, matching the percentage computed above. force makes the bar indeterminate.
        remoteViews.setProgressBar(contentActionId, 100, progress, force);
        int icon = DownloadConfigReader.getIconViewId();
        // The same small-icon resource is shown in the layout's icon view.
        if (iconRes != 0) {
            remoteViews.setImageViewResource(icon, iconRes);
        }
        // At tier 1 or higher, a cached bitmap for this download replaces the icon after a setInt
        // call with argument 0. Without a cached bitmap, the icon view gets the configured
        // background drawable instead.
        if (DownloadSetting.obtain(downloadId).optInt(decryptString(363, 385, 2916)) >= 1) {
            Bitmap bitmap = IconCache.getInstance().getIcon(downloadId);
            if (bitmap != null) {
                remoteViews.setInt(icon, decryptString(406, 424, 38), 0);
                remoteViews.setImageViewBitmap(icon, bitmap);
            } else {
                remoteViews.setInt(icon, decryptString(385, 406, 5048), DownloadConfigReader.getBackgroundDrawableId());
            }
        }
        // introduce ends up in both description views, title in both status text views, and
        // externalTitle in the action view. An empty externalTitle hides the action view.
        String introduce = "";
        String externalTitle = "";
        // separator is a one-character string placed between current and total size. waitWifi is a
        // resource name that both the paused branch and the network-error branch use.
        String separator = decryptString(424, 425, 2940);
        String waitWifi = decryptString(425, 470, 269);
        // Active types show "current separator total". The status text comes from one of three
        // resources: type 1 with status 11, type 1 otherwise, or type 4. The progress layout is
        // shown and the status layout hidden.
        if (notificationType == 1 || notificationType == 4) {
            introduce = AppInstallHelper.formatSize(getCurBytes()) + separator + AppInstallHelper.formatSize(getTotalBytes());
            int strRes = notificationType == 1 ? (getStatus() == 11 ? ResourceHelper.findResourceIdInAppContext(decryptString(1350, 1413, 7436)) : ResourceHelper.findResourceIdInAppContext(decryptString(1413, 1454, 3877))) : ResourceHelper.findResourceIdInAppContext(decryptString(1454, 1491, 1559));
            title = context.getResources().getString(strRes);
            strRes = ResourceHelper.findResourceIdInAppContext(decryptString(1491, 1535, 8327));
            externalTitle = context.getResources().getString(strRes);
            remoteViews.setViewVisibility(getStateIcon(downloadId), 0);
            remoteViews.setViewVisibility(DownloadConfigReader.getStatusLayoutId(), View.GONE);
            remoteViews.setViewVisibility(DownloadConfigReader.getProgressLayoutId(), View.VISIBLE);
            actionTextId = DownloadConfigReader.getActionViewId();
            // The action view is hidden when extra says to skip install, and also at tier 2 or
            // higher, whatever extra says.
            if (AppInstallHelper.shouldSkipInstall(extra)) {
                remoteViews.setViewVisibility(actionTextId, View.GONE);
            } else {
                remoteViews.setViewVisibility(actionTextId, View.VISIBLE);
            }
            if (DownloadSetting.obtain(downloadId).optInt(decryptString(363, 385, 2916)) >= 2) {
                remoteViews.setViewVisibility(actionTextId, View.GONE);
            }
        } else if (notificationType == 2) {
            // The paused type uses the same size text, a fixed status string and the waitWifi
            // string as the action text.
            introduce = AppInstallHelper.formatSize(getCurBytes()) + separator + AppInstallHelper.formatSize(getTotalBytes());
            int strRes = ResourceHelper.findResourceIdInAppContext(decryptString(470, 507, 4779));
            title = context.getResources().getString(strRes);
            strRes = ResourceHelper.findResourceIdInAppContext(waitWifi);
            externalTitle = context.getResources().getString(strRes);
            // With the switch at 1, the progress layout appears only from a threshold on (default
            // 70). Example: 75 percent is at least 70, so the progress layout shows. At 40 percent
            // the status layout shows instead, with another title and no second description.
            if (setting.optInt(decryptString(302, 320, 7788)) == 1) {
                int progressThreshold = setting.optInt(decryptString(507, 528, 8464), 70);
                if (progress >= progressThreshold) {
                    remoteViews.setViewVisibility(getStateIcon(downloadId), View.VISIBLE);
                    remoteViews.setViewVisibility(DownloadConfigReader.getProgressLayoutId(), View.VISIBLE);
                    remoteViews.setViewVisibility(DownloadConfigReader.getStatusLayoutId(), View.GONE);
                } else {
                    remoteViews.setViewVisibility(getStateIcon(downloadId), View.GONE);
                    remoteViews.setViewVisibility(DownloadConfigReader.getProgressLayoutId(), View.GONE);
                    remoteViews.setViewVisibility(DownloadConfigReader.getStatusLayoutId(), View.VISIBLE);
                    remoteViews.setViewVisibility(DownloadConfigReader.getSecondDescriptionViewId(), View.GONE);
                    strRes = ResourceHelper.findResourceIdInAppContext(decryptString(528, 575, 6273));
                    title = resources.getString(strRes);
                }
            } else {
                // Without the switch, the progress layout is always shown. The progress bar is
                // visible only at tier 2 or higher.
                remoteViews.setViewVisibility(DownloadConfigReader.getProgressLayoutId(), View.VISIBLE);
                if (DownloadSetting.obtain(downloadId).optInt(decryptString(363, 385, 2916)) >= 2) {
                    remoteViews.setViewVisibility(getStateIcon(downloadId), View.VISIBLE);
                } else {
                    remoteViews.setViewVisibility(getStateIcon(downloadId), View.GONE);
                }
                remoteViews.setViewVisibility(DownloadConfigReader.getStatusLayoutId(), View.GONE);
            }
            int actionTextId2 = DownloadConfigReader.getActionViewId();
            // When install is not skipped and the tier is 2 or higher, the sizes are reformatted
            // with the two-argument formatSize variant and false.
            if (AppInstallHelper.shouldSkipInstall(extra)) {
                remoteViews.setViewVisibility(actionTextId2, View.GONE);
            } else {
                remoteViews.setViewVisibility(actionTextId2, View.VISIBLE);
                if (DownloadSetting.obtain(downloadId).optInt(decryptString(363, 385, 2916)) >= 2) {
                    introduce = AppInstallHelper.formatSize(getCurBytes(), false) + separator + AppInstallHelper.formatSize(getTotalBytes(), false);
                }
            }

        } else if (notificationType == 3) {
            // info can be null when the downloader has no record for the id. Each later use either
            // checks for null or passes it to a helper.
            DownloadInfo info = Downloader.getInstance(DownloadComponentManager.getAppContext()).getDownloadInfo(downloadId);
            // For status -1 or -4, the title depends on the failure. Error code 1006 has its own
            // string. A retryable MIME error picks one of two strings depending on whether the
            // download is Wi-Fi only. Anything else gets a generic string.
            if (getStatus() == -1 || getStatus() == -4) {
                // Sizes are shown only at tier 2 or higher with status -1 and a network or storage
                // error. In every other case introduce stays empty.
                if (clickSetting.optInt(decryptString(363, 385, 2916)) >= 2 && getStatus() == -1 && (DownloadUtils.isNetworkError(e) || DownloadUtils.isInsufficientSpaceError(e))) {
                    introduce = AppInstallHelper.formatSize(getCurBytes()) + separator + AppInstallHelper.formatSize(getTotalBytes());
                }
                remoteViews.setViewVisibility(DownloadConfigReader.getSecondDescriptionViewId(), View.GONE);
                if (e != null && e.getErrorCode() == 1006) {
                    int strRes = ResourceHelper.findResourceIdInAppContext(decryptString(958, 1009, 392));
                    title = context.getResources().getString(strRes);
                } else if (isRetryableMimeError(e, clickSetting, info)) {
                    final int strRes;
                    if (info != null && info.isOnlyWifi()) {
                        strRes = ResourceHelper.findResourceIdInAppContext(decryptString(1009, 1060, 6823));
                    } else {
                        strRes = ResourceHelper.findResourceIdInAppContext(decryptString(1060, 1110, 4488));
                    }
                    title = context.getResources().getString(strRes);
                } else {
                    int strRes = ResourceHelper.findResourceIdInAppContext(decryptString(1110, 1155, 9752));
                    title = context.getResources().getString(strRes);
                }
                // externalTitle is set to a fixed string here, while the action view starts
                // hidden. The final check only sets the view's text and does not make it visible
                // again.
                int strRes = ResourceHelper.findResourceIdInAppContext(decryptString(1155, 1201, 4603));
                externalTitle = context.getResources().getString(strRes);

                int actionTextId3 = DownloadConfigReader.getActionViewId();
                remoteViews.setViewVisibility(actionTextId3, View.GONE);
                // At tier 2 or higher with status -1, more specific titles replace the earlier
                // ones. A network error while waiting for Wi-Fi also reuses the waitWifi text.
                if (clickSetting.optInt(decryptString(363, 385, 2916)) >= 2 && getStatus() == -1) {
                    if (DownloadUtils.isNetworkError(e)) {
                        if (DownloadUtils.isWaitWifiAndInNet(e, info)) {
                            strRes = ResourceHelper.findResourceIdInAppContext(decryptString(1201, 1249, 5379));
                            title = context.getResources().getString(strRes);
                            strRes = ResourceHelper.findResourceIdInAppContext(waitWifi);
                            externalTitle = context.getResources().getString(strRes);
                        } else {
                            strRes = ResourceHelper.findResourceIdInAppContext(decryptString(1249, 1296, 4808));
                            title = context.getResources().getString(strRes);
                        }
                    } else if (DownloadUtils.isInsufficientSpaceError(e)) {
                        strRes = ResourceHelper.findResourceIdInAppContext(decryptString(1296, 1350, 6860));
                        // The format argument is the number of bytes still missing. Example: a
                        // total of 100 MB with 40 MB done fills in the formatted value for 60 MB.
                        title = context.getResources().getString(strRes, AppInstallHelper.formatSize(getTotalBytes() - getCurBytes()));
                    }
                }
            } else if (getStatus() == -3) {
                String size = AppInstallHelper.formatSize(getTotalBytes());
                int install = 0;
                int description = 0;
                if (info == null || TextUtils.isEmpty(info.getMimeType()) || !info.getMimeType().equals(decryptString(575, 614, 9976))) {
                    install = ResourceHelper.findResourceIdInAppContext(decryptString(843, 906, 1841));
                    if (DownloadProcessDispatcher.getInstance().getNotificationClickCallback(downloadId) != null) {
                        install = ResourceHelper.findResourceIdInAppContext(decryptString(906, 958, 9767));
                    }
                } else {
                    // optBugFix defaults to true, so checkOpenAction is false unless that setting
                    // is turned off.
                    boolean checkOpenAction = !setting.optBugFix(decryptString(614, 643, 9560), true);
                    if (AppInstallHelper.isInstalledPackageUpToDate(context, info, checkOpenAction)) {
                        install = ResourceHelper.findResourceIdInAppContext(decryptString(643, 694, 4223));
                        description = ResourceHelper.findResourceIdInAppContext(decryptString(694, 737, 554));
                    } else {
                        install = ResourceHelper.findResourceIdInAppContext(decryptString(737, 797, 261));
                        description = ResourceHelper.findResourceIdInAppContext(decryptString(797, 843, 6109));
                    }
                }
                // The same text is also set as the builder's content title. It is the only branch
                // that does this.
                title = resources.getString(install);
                builder.setContentTitle(title);
                // A description of 0 means no extra text, so introduce stays empty.
                if (description != 0) {
                    introduce = resources.getString(description);
                }
                // With the switch at 1, the description text goes into the action view and the
                // second description is hidden. Otherwise the action view is hidden.
                if (setting.optInt(decryptString(302, 320, 7788)) == 1) {
                    remoteViews.setTextViewText(DownloadConfigReader.getActionViewId(), introduce);
                    remoteViews.setViewVisibility(DownloadConfigReader.getSecondDescriptionViewId(), View.GONE);
                } else {
                    remoteViews.setViewVisibility(DownloadConfigReader.getActionViewId(), View.GONE);
                }
                // The texts are swapped so that the action view carries the description and the
                // description views show the total size.
                externalTitle = introduce;
                introduce = size;
            } else {
                title = "";
            }
            // Type 3 defaults to the status layout with no progress bar. The block below switches
            // back to the progress layout for network or storage failures at tier 2 or higher.
            remoteViews.setViewVisibility(getStateIcon(downloadId), View.GONE);
            remoteViews.setViewVisibility(DownloadConfigReader.getStatusLayoutId(), View.VISIBLE);
            remoteViews.setViewVisibility(DownloadConfigReader.getProgressLayoutId(), View.GONE);
            if (clickSetting.optInt(decryptString(363, 385, 2916)) >= 2 && getStatus() == -1 && (DownloadUtils.isNetworkError(e) || DownloadUtils.isInsufficientSpaceError(e))) {
                remoteViews.setViewVisibility(getStateIcon(downloadId), View.VISIBLE);
                remoteViews.setViewVisibility(DownloadConfigReader.getStatusLayoutId(), View.GONE);
                remoteViews.setViewVisibility(DownloadConfigReader.getProgressLayoutId(), View.VISIBLE);
                actionTextId = DownloadConfigReader.getActionViewId();
                // The action view is shown only when the failure is waiting for Wi-Fi. Its sizes
                // then use the two-argument formatSize variant with false.
                if (DownloadUtils.isWaitWifiAndInNet(e, info)) {
                    remoteViews.setViewVisibility(actionTextId, View.VISIBLE);
                    introduce = AppInstallHelper.formatSize(getCurBytes(), false) + separator + AppInstallHelper.formatSize(getTotalBytes(), false);
                } else {
                    remoteViews.setViewVisibility(actionTextId, View.GONE);
                }
            }
        } else {
            title = "";
        }

        // Both description views and both status text views get the same text, and the layout's
        // visibility decides which pair the user sees.
        remoteViews.setTextViewText(DownloadConfigReader.getDescriptionViewId(), introduce);
        remoteViews.setTextViewText(DownloadConfigReader.getStatusTextViewId(), title);
        remoteViews.setTextViewText(DownloadConfigReader.getSecondDescriptionViewId(), introduce);
        remoteViews.setTextViewText(DownloadConfigReader.getSecondStatusTextViewId(), title);

        actionTextId = DownloadConfigReader.getActionViewId();
        // An empty externalTitle hides the action view. This overrides any earlier VISIBLE set for
        // it.
        if (TextUtils.isEmpty(externalTitle)) {
            remoteViews.setViewVisibility(actionTextId, View.GONE);
        } else {
            remoteViews.setTextViewText(actionTextId, externalTitle);
        }

        int clickEnable = 0;
        // With the switch at 1, the notification always auto-cancels. A second setting equal to 1
        // (default 0) additionally makes it ongoing.
        if (setting.optInt(decryptString(302, 320, 7788)) == 1) {
            builder.setAutoCancel(true);
            if (setting.optInt(decryptString(1535, 1555, 5947), 0) == 1) {
                builder.setOngoing(true);
                clickEnable = 1;
            } else {
                builder.setOngoing(false);
            }
        }
        Notification notification = builder.build();
        // The ongoing flag is ORed into the built notification as well. The inherited ongoing
        // state records only this final decision, not the ongoing value set earlier for types 1
        // and 4.
        if (clickEnable != 0) {
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            setOngoing(true);
        } else {
            setOngoing(false);
        }
        // Assigned after build(), so the custom layout replaces whatever content view the builder
        // produced.
        notification.contentView = remoteViews;
        return notification;
    }

    /**
     * Below API 26 the builder has no channel. From API 26 the configured channel id is used, or
     * one is created when it is empty. An optional factory on AppDownloadManager may supply the
     * builder.
     */
    private NotificationCompat.Builder createBuilder() {
        String channelId = AppDownloadManager.getInstance().getNotificationChannelId();
        NotificationCompat.Builder b;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            b = new NotificationCompat.Builder(context);
        } else {
            if (TextUtils.isEmpty(channelId)) {
                channelId = AppInstallHelper.ensureNotificationChannel(context);
            }

            try {
                if (AppDownloadManager.getInstance().getNotificationBuilderFactory() != null) {
                    b = AppDownloadManager.getInstance().getNotificationBuilderFactory().createBuilder(context, channelId);
                } else {
                    b = new NotificationCompat.Builder(context, channelId);
                }
            } catch (NoSuchMethodError e) {
                b = new NotificationCompat.Builder(context);
            }
        }
        return b;
    }

    /**
     * Returns without posting when context is null. Any exception thrown while building or
     * notifying is printed and swallowed, so the caller's download flow continues. The inherited
     * notification field keeps the last result, which may be null.
     */
    @Override
    public void updateNotification(BaseException e, boolean force) {
        if (context == null) {
            return;
        }
        try {
            notification = buildNotification(e, force);
            notify(notification);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The base class updates its own state first, then the locally cached path, name and extra are
     * refreshed. downloadInfo must not be null.
     */
    @Override
    public void updateNotificationItem(DownloadInfo downloadInfo) {
        super.updateNotificationItem(downloadInfo);
        this.savePath = downloadInfo.getSavePath();
        this.fileName = downloadInfo.getName();
        this.extra = downloadInfo.getExtra();
    }

    /**
     * True only when e is non-null, its error code is 1013 or 1049, info exists, the decoded
     * string contains the download's MIME type, and the setting equals 1 (default 0).
     */
    private boolean isRetryableMimeError(BaseException e, DownloadSetting downloadSetting, DownloadInfo downloadInfo) {
        if (e != null && (e.getErrorCode() == 1013 || e.getErrorCode() == 1049) && downloadInfo != null) {
            String mimeType = downloadInfo.getMimeType();
            if (decryptString(1645, 1684, 9301).contains(mimeType) && downloadSetting.optInt(decryptString(1684, 1705, 9151), 0) == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout comes from DownloadConfigReader. When the theme check passes, the root view gets
     * the configured background color through setInt. Any Throwable from that check is ignored,
     * leaving the layout's own background.
     */
    private RemoteViews createRemoteViews() {
        int notificationLayoutId = DownloadConfigReader.getNotificationLayoutId();
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), notificationLayoutId);
        try {
            if (AppInstallHelper.isThemeColorMatching(context)) {
                int id = DownloadConfigReader.getRootViewId();
                int viewColor = DownloadConfigReader.getBackgroundColorId();
                remoteViews.setInt(id, decryptString(1627, 1645, 750), context.getResources().getColor(viewColor));
            }
        } catch (Throwable getNightModeStatusThrowable) {

        }
        return remoteViews;
    }

    /**
     * A setting equal to 1 forces the complete icon for every type. Otherwise the icon follows the
     * type, and unknown types return 0, which leaves the small icon unset.
     */
    private int getNotificationIcon(int type, int downloadId) {
        int result;
        if (DownloadSetting.obtain(downloadId).optInt(decryptString(22, 40, 6247)) == 1) {
            result = DownloadConfigReader.getCompleteIconId();
        } else if (type == 1 || type == 4) {
            result = DownloadConfigReader.getDownloadingIconId();
        } else if (type == 2) {
            result = DownloadConfigReader.getPausedIconId();
        } else if (type == 3) {
            result = DownloadConfigReader.getCompleteIconId();
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Builds an explicit service intent carrying the download id, the notification type and a
     * boolean flag set to true.
     */
    private PendingIntent createActionIntent(String action, int notificationType, int downloadId) {
        Intent intent = new Intent(context, DownloadHandlerService.class);
        intent.setAction(action);
        intent.putExtra(decryptString(1555, 1579, 962), downloadId);
        intent.putExtra(decryptString(1579, 1604, 1612), notificationType);
        intent.putExtra(decryptString(1604, 1627, 5158), true);
        // The request code is the download id. Intents for different downloads or different
        // actions become separate PendingIntents, while a repeat call with the same action and id
        // updates the existing one's extras. FLAG_IMMUTABLE is required when targeting API 31 and
        // above.
        return PendingIntent.getService(context, downloadId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Reads its own setting, separate from the tiered one. At 1 or higher the styled progress bar
     * id is returned, otherwise the plain one.
     */
    private int getStateIcon(int id) {
        return DownloadSetting.obtain(id).optInt(decryptString(0, 22, 3163)) >= 1
                ? DownloadConfigReader.getStyledProgressBarId()
                : DownloadConfigReader.getProgressBarId();
    }

    // XOR-encoded string table, decoded by decryptString
    private static short[] es = {3134,3125,3130,3129,3127,3134,3076,3125,3124,3119,3122,3133,3122,3128,3130,3119,3122,3124,3125,3076,3118,3122,6153,6152,6163,6158,6145,6158,6148,6150,6163,6158,6152,6153,6200,6152,6167,6163,6200,6229,1460,1442,1459,1432,1449,1448,1459,1454,1441,1454,1444,1446,1459,1454,1448,1449,1432,1440,1461,1448,1458,1463,5234,5246,5244,5183,5218,5218,5183,5232,5247,5237,5219,5246,5240,5237,5183,5218,5246,5234,5240,5232,5245,5235,5232,5218,5236,5183,5200,5185,5185,5198,5205,5214,5190,5215,5213,5214,5200,5205,5204,5187,7839,7824,7834,7820,7825,7831,7834,7888,7821,7821,7888,7831,7824,7818,7835,7824,7818,7888,7839,7837,7818,7831,7825,7824,7888,7866,7857,7849,7856,7858,7857,7871,7866,7841,7869,7858,7863,7869,7861,7841,7869,7857,7856,7850,7867,7856,7850,4886,4889,4883,4869,4888,4894,4883,4953,4868,4868,4953,4894,4889,4867,4882,4889,4867,4953,4886,4884,4867,4894,4888,4889,4953,4915,4920,4896,4921,4923,4920,4918,4915,4904,4920,4903,4914,4921,623,622,629,616,615,616,610,608,629,616,622,623,606,610,621,616,610,618,606,616,623,626,629,608,621,621,606,608,628,629,622,606,610,608,623,610,612,621,2883,2892,2886,2896,2893,2891,2886,2828,2897,2897,2828,2891,2892,2902,2887,2892,2902,2828,2883,2881,2902,2891,2893,2892,2828,2918,2925,2933,2924,2926,2925,2915,2918,2941,2922,2923,2918,2919,2887,2887,2924,2898,2883,2883,2903,2908,2884,2909,2911,2908,2898,2903,2902,2881,2924,2903,2908,2884,2909,2911,2908,2898,2903,2924,2886,2909,2904,2909,2908,2884,2909,2924,2887,2906,2887,2911,2902,7682,7683,7704,7685,7690,7685,7695,7693,7704,7685,7683,7682,7731,7683,7708,7704,7731,7774,6223,6208,6218,6236,6209,6215,6218,6144,6237,6237,6144,6215,6208,6234,6219,6208,6234,6144,6223,6221,6234,6215,6209,6208,6144,6250,6241,6265,6240,6242,6241,6255,6250,6257,6253,6242,6247,6253,6245,6257,6252,6266,6240,2817,2826,2821,2822,2824,2817,2875,2826,2827,2832,2829,2818,2829,2823,2821,2832,2829,2827,2826,2875,2833,2829,5067,5085,5068,5114,5081,5083,5075,5087,5066,5079,5069,5078,5084,5098,5085,5067,5079,5069,5066,5083,5085,85,67,82,100,71,69,77,65,84,73,83,72,66,101,73,74,73,84,2899,377,377,338,364,381,381,361,354,378,355,353,354,364,361,360,383,338,355,354,377,356,363,356,366,364,377,356,354,355,338,361,354,378,355,353,354,364,361,338,383,360,382,376,352,360,4831,4831,4852,4810,4827,4827,4815,4804,4828,4805,4807,4804,4810,4815,4814,4825,4852,4805,4804,4831,4802,4813,4802,4808,4810,4831,4802,4804,4805,4852,4827,4810,4830,4824,4802,4805,4812,8574,8575,8548,8569,8527,8544,8546,8575,8567,8546,8565,8547,8547,8527,8547,8568,8575,8551,8527,8548,8568,6389,6389,6366,6368,6385,6385,6373,6382,6390,6383,6381,6382,6368,6373,6372,6387,6366,6383,6382,6389,6376,6375,6376,6370,6368,6389,6376,6382,6383,6366,6373,6382,6390,6383,6381,6382,6368,6373,6366,6370,6382,6383,6389,6376,6383,6388,6372,9881,9864,9864,9876,9873,9883,9881,9868,9873,9879,9878,9943,9870,9878,9884,9942,9881,9878,9884,9866,9879,9873,9884,9942,9864,9881,9883,9875,9881,9887,9885,9941,9881,9866,9883,9872,9873,9870,9885,9534,9521,9504,9479,9517,9521,9479,9516,9520,9514,9533,9529,9532,9479,9512,9529,9514,9515,9533,9514,9479,9529,9512,9523,9479,9534,9521,9524,9533,4107,4107,4128,4126,4111,4111,4123,4112,4104,4113,4115,4112,4126,4123,4122,4109,4128,4113,4112,4107,4118,4121,4118,4124,4126,4107,4118,4112,4113,4128,4118,4113,4108,4107,4126,4115,4115,4128,4121,4118,4113,4118,4108,4119,4122,4123,4128,4112,4111,4122,4113,606,606,629,587,602,602,590,581,605,580,582,581,587,590,591,600,629,580,581,606,579,588,579,585,587,606,579,581,580,629,590,581,605,580,582,581,587,590,629,581,602,591,580,369,369,346,356,373,373,353,362,370,363,361,362,356,353,352,375,346,363,362,369,364,355,364,358,356,369,364,362,363,346,353,362,370,363,361,362,356,353,346,358,362,360,373,361,352,369,352,346,370,364,369,365,346,364,363,374,369,356,361,361,6057,6057,6018,6076,6061,6061,6073,6066,6058,6067,6065,6066,6076,6073,6072,6063,6018,6067,6066,6057,6068,6075,6068,6078,6076,6057,6068,6066,6067,6018,6073,6066,6058,6067,6065,6066,6076,6073,6018,6068,6067,6062,6057,6076,6065,6065,1861,1861,1902,1872,1857,1857,1877,1886,1862,1887,1885,1886,1872,1877,1876,1859,1902,1887,1886,1861,1880,1879,1880,1874,1872,1861,1880,1886,1887,1902,1877,1886,1862,1887,1885,1886,1872,1877,1902,1874,1886,1884,1857,1885,1876,1861,1876,1902,1862,1880,1861,1881,1886,1860,1861,1902,1880,1887,1858,1861,1872,1885,1885,9811,9811,9848,9798,9815,9815,9795,9800,9808,9801,9803,9800,9798,9795,9794,9813,9848,9801,9800,9811,9806,9793,9806,9796,9798,9811,9806,9800,9801,9848,9795,9800,9808,9801,9803,9800,9798,9795,9848,9796,9800,9802,9815,9803,9794,9811,9794,9848,9800,9815,9794,9801,508,508,471,489,504,504,492,487,511,486,484,487,489,492,493,506,471,486,487,508,481,494,481,491,489,508,481,487,486,471,492,487,511,486,484,487,489,492,471,507,504,489,491,493,471,494,489,481,484,493,492,6867,6867,6904,6854,6871,6871,6851,6856,6864,6857,6859,6856,6854,6851,6850,6869,6904,6857,6856,6867,6862,6849,6862,6852,6854,6867,6862,6856,6857,6904,6851,6856,6864,6857,6859,6856,6854,6851,6904,6864,6854,6862,6867,6862,6857,6848,6904,6864,6862,6849,6862,4604,4604,4567,4585,4600,4600,4588,4583,4607,4582,4580,4583,4585,4588,4589,4602,4567,4582,4583,4604,4577,4590,4577,4587,4585,4604,4577,4583,4582,4567,4588,4583,4607,4582,4580,4583,4585,4588,4567,4607,4585,4577,4604,4577,4582,4591,4567,4582,4589,4604,9836,9836,9799,9849,9832,9832,9852,9847,9839,9846,9844,9847,9849,9852,9853,9834,9799,9846,9847,9836,9841,9854,9841,9851,9849,9836,9841,9847,9846,9799,9852,9847,9839,9846,9844,9847,9849,9852,9799,9854,9849,9841,9844,9853,9852,4495,4495,4516,4506,4491,4491,4511,4500,4492,4501,4503,4500,4506,4511,4510,4489,4516,4501,4500,4495,4498,4509,4498,4504,4506,4495,4498,4500,4501,4516,4511,4500,4492,4501,4503,4500,4506,4511,4516,4489,4510,4488,4495,4506,4489,4495,5495,5495,5468,5474,5491,5491,5479,5484,5492,5485,5487,5484,5474,5479,5478,5489,5468,5485,5484,5495,5482,5477,5482,5472,5474,5495,5482,5484,5485,5468,5485,5484,5468,5492,5482,5477,5482,5468,5474,5485,5479,5468,5482,5485,5468,5485,5478,5495,4796,4796,4759,4777,4792,4792,4780,4775,4799,4774,4772,4775,4777,4780,4781,4794,4759,4774,4775,4796,4769,4782,4769,4779,4777,4796,4769,4775,4774,4759,4774,4775,4759,4769,4774,4796,4781,4794,4774,4781,4796,4759,4781,4794,4794,4775,4794,6840,6840,6803,6829,6844,6844,6824,6819,6843,6818,6816,6819,6829,6824,6825,6846,6803,6818,6819,6840,6821,6826,6821,6831,6829,6840,6821,6819,6818,6803,6821,6818,6847,6841,6826,6826,6821,6831,6821,6825,6818,6840,6803,6847,6844,6829,6831,6825,6803,6825,6846,6846,6819,6846,7544,7544,7507,7533,7548,7548,7528,7523,7547,7522,7520,7523,7533,7528,7529,7550,7507,7522,7523,7544,7525,7530,7525,7535,7533,7544,7525,7523,7522,7507,7547,7533,7525,7544,7525,7522,7531,7507,7528,7523,7547,7522,7520,7523,7533,7528,7507,7535,7523,7521,7548,7520,7529,7544,7529,7507,7524,7533,7522,7528,7520,7529,7550,3921,3921,3962,3908,3925,3925,3905,3914,3922,3915,3913,3914,3908,3905,3904,3927,3962,3915,3914,3921,3916,3907,3916,3910,3908,3921,3916,3914,3915,3962,3905,3914,3922,3915,3913,3914,3908,3905,3916,3915,3906,1635,1635,1608,1654,1639,1639,1651,1656,1632,1657,1659,1656,1654,1651,1650,1637,1608,1657,1656,1635,1662,1649,1662,1652,1654,1635,1662,1656,1657,1608,1639,1637,1650,1639,1654,1637,1650,8435,8435,8408,8422,8439,8439,8419,8424,8432,8425,8427,8424,8422,8419,8418,8437,8408,8425,8424,8435,8430,8417,8430,8420,8422,8435,8430,8424,8425,8408,8419,8424,8432,8425,8427,8424,8422,8419,8408,8439,8422,8434,8436,8418,5973,5972,5967,5970,5981,5970,5976,5978,5967,5970,5972,5973,5988,5972,5973,5980,5972,5970,5973,5980,935,954,950,944,931,925,929,942,939,929,937,925,934,941,949,940,942,941,931,934,925,939,934,945,1577,1588,1592,1598,1581,1555,1583,1568,1573,1583,1575,1555,1576,1571,1595,1570,1568,1571,1581,1576,1555,1592,1589,1596,1577,5187,5214,5202,5204,5191,5241,5184,5204,5193,5195,5241,5192,5193,5202,5199,5184,5199,5189,5191,5202,5199,5193,5192,669,651,666,684,655,653,645,649,668,641,667,640,650,685,641,642,641,668,9268,9253,9253,9273,9276,9270,9268,9249,9276,9274,9275,9338,9251,9275,9265,9339,9268,9275,9265,9255,9274,9276,9265,9339,9253,9268,9270,9278,9268,9266,9264,9336,9268,9255,9270,9277,9276,9251,9264,9169,9168,9163,9174,9177,9174,9180,9182,9163,9174,9168,9169,9184,9163,9178,9159,9163,9184,9168,9167,9163};

    /**
     * Each table element from offset up to, but not including, end is XORed with key, and the cast
     * to char keeps the low 16 bits. offset equal to end gives an empty string. end below offset
     * throws NegativeArraySizeException, and a range past the table throws
     * ArrayIndexOutOfBoundsException.
     */
    private static String decryptString(int offset, int end, int key) {
        char[] n = new char[end - offset];
        for (int j = 0, i = offset; i < end; j++, i++) {
            n[j] = (char) (es[i] ^ key);
        }
        return new String(n);
    }
}
