// Stand-in for the ad SDK's notification theme ids (not in the first commit): the notification
// counts as dark when the platform notification title is drawn in white.
package com.ss.android.socialbase.appdownloader;

public class NotificationThemeIds {
    public static int getColorResId() {
        return android.R.color.white;
    }

    public static int getColorAttrId() {
        return android.R.attr.textColor;
    }

    public static int getSecondaryAttrId() {
        return android.R.attr.textSize;
    }

    public static int getStyleResId() {
        return android.R.style.TextAppearance_Material_Notification_Title;
    }
}
