/*
 * Supplies integer resource IDs for the download UI in two ways. The readIntSetting methods
 * rebuild a resource name from a slice of the shared encodedStrings table with decodeString. They
 * pass that name, or two decoded names, to one of several ResourceHelper lookups and return its
 * result unchanged. The remaining getters return fixed IDs from the SDK's generated R class for
 * the download notification's layout, views, drawables and colour. The table is only read, so the
 * methods need no particular call order.
 */
package com.ss.android.socialbase.appdownloader;

import com.bytedance.sdk.openadsdk.R;

public class DownloadConfigReader {

    /**
     * Read in slices by decodeString: each caller gives a start, an exclusive end and a key. The
     * slices used below run back to back from index 0 to 671, so editing one entry, or moving a
     * boundary, changes every name built from the slices it touches.
     */
    private static short[] encodedStrings = {8605, 8605, 8630, 8584, 8601, 8601, 8589, 8582, 8606, 8583, 8581, 8582, 8584, 8589, 8588, 8603, 8630, 8584, 8586, 8605, 8576, 8582, 8583, 1852, 1852, 1815, 1833, 1848, 1848, 1836, 1831, 1855, 1830, 1828, 1831, 1833, 1836, 1837, 1850, 1815, 1836, 1831, 1855, 1830, 1828, 1831, 1833, 1836, 1815, 1851, 1853, 1835, 1835, 1837, 1851, 1851, 1815, 1851, 1852, 1833, 1852, 1853, 1851, 1588, 1588, 1567, 1569, 1584, 1584, 1572, 1583, 1591, 1582, 1580, 1583, 1569, 1572, 1573, 1586, 1567, 1572, 1583, 1591, 1582, 1580, 1583, 1569, 1572, 1567, 1587, 1589, 1571, 1571, 1573, 1587, 1587, 1087, 1087, 1044, 1066, 1083, 1083, 1071, 1060, 1084, 1061, 1063, 1060, 1066, 1071, 1070, 1081, 1044, 1061, 1060, 1087, 1058, 1069, 1058, 1064, 1066, 1087, 1058, 1060, 1061, 1044, 1063, 1066, 1074, 1060, 1086, 1087, 194, 194, 233, 215, 198, 198, 210, 217, 193, 216, 218, 217, 215, 210, 211, 196, 233, 210, 217, 193, 216, 218, 217, 215, 210, 233, 197, 223, 204, 211, 9928, 9928, 9955, 9949, 9932, 9932, 9944, 9939, 9931, 9938, 9936, 9939, 9949, 9944, 9945, 9934, 9955, 9935, 9928, 9925, 9936, 9945, 9955, 9938, 9939, 9928, 9941, 9946, 9941, 9951, 9949, 9928, 9941, 9939, 9938, 9955, 9928, 9941, 9928, 9936, 9945, 3835, 3818, 3831, 3835, 3804, 3814, 3829, 3818, 2960, 2975, 2965, 2947, 2974, 2968, 2965, 1614, 1614, 1637, 1627, 1610, 1610, 1630, 1621, 1613, 1620, 1622, 1621, 1627, 1630, 1631, 1608, 1637, 1627, 1625, 1614, 1619, 1621, 1620, 1637, 1620, 1631, 1613, 1637, 1624, 1629, 5130, 5130, 5153, 5151, 5134, 5134, 5146, 5137, 5129, 5136, 5138, 5137, 5151, 5146, 5147, 5132, 5153, 5146, 5137, 5129, 5136, 5138, 5137, 5151, 5146, 5153, 5133, 5131, 5149, 5149, 5147, 5133, 5133, 5153, 5133, 5143, 5124, 5147, 3883, 3884, 3897, 3884, 3847, 3883, 3873, 3883, 3847, 3900, 3895, 3887, 3894, 3892, 3895, 3897, 3900, 3847, 3900, 3895, 3894, 3901, 7172, 7179, 7169, 7191, 7178, 7180, 7169, 11243, 11243, 11200, 11262, 11247, 11247, 11259, 11248, 11240, 11249, 11251, 11248, 11262, 11259, 11258, 11245, 11200, 11245, 11248, 11248, 11243, 257, 262, 275, 262, 301, 257, 267, 257, 301, 278, 285, 261, 284, 286, 285, 275, 278, 8041, 8038, 8044, 8058, 8039, 8033, 8044, 4612, 4612, 4655, 4625, 4608, 4608, 4628, 4639, 4615, 4638, 4636, 4639, 4625, 4628, 4629, 4610, 4655, 4638, 4639, 4612, 4633, 4630, 4633, 4627, 4625, 4612, 4633, 4639, 4638, 4655, 4612, 4633, 4612, 4636, 4629, 4655, 4627, 4639, 4636, 4639, 4610, 3513, 3513, 3474, 3500, 3517, 3517, 3497, 3490, 3514, 3491, 3489, 3490, 3500, 3497, 3496, 3519, 3474, 3492, 3502, 3490, 3491, 619, 620, 633, 620, 583, 619, 609, 619, 583, 623, 633, 618, 630, 625, 630, 639, 7179, 7172, 7182, 7192, 7173, 7171, 7182, 3688, 3688, 3651, 3709, 3692, 3692, 3704, 3699, 3691, 3698, 3696, 3699, 3709, 3704, 3705, 3694, 3651, 3704, 3699, 3691, 3698, 3696, 3699, 3709, 3704, 3651, 3688, 3705, 3684, 3688, 6393, 6393, 6354, 6380, 6397, 6397, 6377, 6370, 6394, 6371, 6369, 6370, 6380, 6377, 6376, 6399, 6354, 6371, 6370, 6393, 6372, 6379, 6372, 6382, 6380, 6393, 6372, 6370, 6371, 6354, 6368, 6380, 6393, 6376, 6399, 6372, 6380, 6369, 6354, 6383, 6380, 6382, 6374, 6378, 6399, 6370, 6392, 6371, 6377, 6354, 6382, 6370, 6369, 6370, 6399, 5606, 5606, 5581, 5619, 5602, 5602, 5622, 5629, 5605, 5628, 5630, 5629, 5619, 5622, 5623, 5600, 5581, 5622, 5629, 5605, 5628, 5630, 5629, 5619, 5622, 5581, 5602, 5600, 5629, 5621, 5600, 5623, 5601, 5601, 5581, 5628, 5623, 5605, 881, 881, 858, 868, 885, 885, 865, 874, 882, 875, 873, 874, 868, 865, 864, 887, 858, 865, 864, 886, 870, 5210, 5210, 5233, 5199, 5214, 5214, 5194, 5185, 5209, 5184, 5186, 5185, 5199, 5194, 5195, 5212, 5233, 5194, 5185, 5209, 5184, 5186, 5185, 5199, 5194, 5233, 5213, 5210, 5199, 5210, 5211, 5213, 3604, 3589, 3608, 3604, 3619, 3599, 3596, 3599, 3602, 1133, 1122, 1128, 1150, 1123, 1125, 1128, 4907, 4907, 4864, 4926, 4911, 4911, 4923, 4912, 4904, 4913, 4915, 4912, 4926, 4923, 4922, 4909, 4864, 4923, 4912, 4904, 4913, 4915, 4912, 4926, 4923, 4864, 4911, 4909, 4912, 4920, 4909, 4922, 4908, 4908};


    public static int readIntSettingE() {
        // Decodes the 36 values at indices 96 to 131 with key 1099 and returns whatever
        // findResourceId resolves for that name; the lookup, not this class, decides what a
        // missing resource yields.
        return ResourceHelper.findResourceId(decodeString(96, 132, 1099));
    }

    public static int readIntSettingF() {
        // Same pattern over indices 162 to 202 (41 characters) with key 9916, resolved through
        // findResourceIdByName instead.
        return ResourceHelper.findResourceIdByName(decodeString(162, 203, 9916));
    }

    public static int readIntSettingS() {
        // Indices 475 to 529 give a 55-character name under key 6285, resolved through
        // findOtherResourceId.
        return ResourceHelper.findOtherResourceId(decodeString(475, 530, 6285));
    }

    public static int readIntSettingQ() {
        // Indices 360 to 400 with key 4720; uses the same lookup as readIntSettingS but a
        // different slice and key.
        return ResourceHelper.findOtherResourceId(decodeString(360, 401, 4720));
    }

    public static int readIntSettingQt() {
        // findResourceIdInfo is the lookup most methods here share; this one decodes the 21 values
        // at 401 to 421 with key 3533.
        return ResourceHelper.findResourceIdInfo(decodeString(401, 422, 3533));
    }

    public static int readIntSettingJ() {
        return ResourceHelper.findResourceIdInfo(decodeString(248, 286, 5246));
    }

    public static int readIntSettingEu() {
        return ResourceHelper.findResourceIdInfo(decodeString(132, 162, 182));
    }

    public static int readIntSettingCa() {
        return ResourceHelper.findResourceIdInfo(decodeString(63, 96, 1600));
    }

    public static int readIntSettingA() {
        // The slice starting the table: end 23 is exclusive, so exactly 23 characters (indices 0
        // to 22) are each XOR-ed with 8681.
        return ResourceHelper.findResourceIdInfo(decodeString(0, 23, 8681));
    }

    public static int readIntSettingB() {
        return ResourceHelper.findResourceIdInfo(decodeString(23, 63, 1864));
    }

    public static int readIntSettingOz() {
        // Builds two names: indices 336 to 352 with key 370 go in as the first argument and 353 to
        // 359 with key 7944 as the second. Swapping them would make findResourceIdWithPackage look
        // up a different pair.
        return ResourceHelper.findResourceIdWithPackage(decodeString(336, 353, 370), decodeString(353, 360, 7944));
    }

    public static int readIntSettingZ() {
        return ResourceHelper.findResourceIdInfo(decodeString(637, 671, 4959));
    }

    public static int readIntSettingTx() {
        return ResourceHelper.findResourceIdInfo(decodeString(530, 568, 5522));
    }

    public static int readIntSettingU() {
        return ResourceHelper.findResourceIdInfo(decodeString(568, 589, 773));
    }

    public static int readIntSettingV() {
        return ResourceHelper.findResourceIdInfo(decodeString(589, 621, 5166));
    }


    public static int readIntSettingHu() {
        // The only caller of findResourceIdInPackage; decodes the 30 values at 218 to 247 with key
        // 1594.
        return ResourceHelper.findResourceIdInPackage(decodeString(218, 248, 1594));
    }

    public static int readIntSettingG() {
        // Two decoded arguments again, an 8-character one from 203 to 210 and a 7-character one
        // from 211 to 217, each slice with its own key.
        return ResourceHelper.findResourceIdWithPackage(decodeString(203, 211, 3727), decodeString(211, 218, 3057));
    }

    public static int readIntSettingWq() {
        return ResourceHelper.findResourceIdWithPackage(decodeString(621, 630, 3680), decodeString(630, 637, 1036));
    }

    public static int readIntSettingOt() {
        return ResourceHelper.findResourceIdInfo(decodeString(315, 336, 11167));
    }

    public static int readIntSettingLp() {
        // First argument from 286 to 307 under key 3928, second from 308 to 314 under key 7269;
        // both slices sit just before the one readIntSettingOt uses.
        return ResourceHelper.findResourceIdWithPackage(decodeString(286, 308, 3928), decodeString(308, 315, 7269));
    }

    public static int readIntSettingR() {
        return ResourceHelper.findResourceIdWithPackage(decodeString(422, 438, 536), decodeString(438, 445, 7274));
    }

    public static int readIntSettingRr() {
        return ResourceHelper.findResourceIdInfo(decodeString(445, 475, 3612));
    }

    // The download notification's layout, views, icons and colours (res/layout/ss_download_notification.xml).
    public static int getNotificationLayoutId() {
        return R.layout.ss_download_notification;
    }

    public static int getRootViewId() {
        // These R values are fixed when the SDK is built, unlike the readIntSetting results, which
        // depend on a name lookup each time they are called.
        return R.id.ss_notification_root;
    }

    public static int getIconViewId() {
        return R.id.ss_notification_icon;
    }

    public static int getTitleViewId() {
        return R.id.ss_notification_title;
    }

    public static int getActionViewId() {
        return R.id.ss_notification_action;
    }

    public static int getDescriptionViewId() {
        return R.id.ss_notification_desc;
    }

    public static int getSecondDescriptionViewId() {
        return R.id.ss_notification_desc2;
    }

    public static int getStatusTextViewId() {
        return R.id.ss_notification_status;
    }

    public static int getSecondStatusTextViewId() {
        return R.id.ss_notification_status2;
    }

    public static int getStatusLayoutId() {
        return R.id.ss_notification_status_layout;
    }

    public static int getProgressLayoutId() {
        return R.id.ss_notification_progress_layout;
    }

    public static int getProgressBarId() {
        return R.id.ss_notification_progress;
    }

    public static int getStyledProgressBarId() {
        return R.id.ss_notification_progress_styled;
    }

    public static int getBackgroundDrawableId() {
        return R.drawable.ss_notification_action_bg;
    }

    public static int getBackgroundColorId() {
        return R.color.ss_notification_background;
    }

    public static int getDownloadingIconId() {
        return R.drawable.ss_notification_downloading;
    }

    public static int getPausedIconId() {
        return R.drawable.ss_notification_paused;
    }

    public static int getCompleteIconId() {
        return R.drawable.ss_notification_complete;
    }

    // Each character is the stored value XOR-ed with the key
    private static String decodeString(int start, int end, int key) {
        // end is exclusive, so the result has end - start characters. An end below start throws
        // NegativeArraySizeException, and a range reaching past the table throws
        // ArrayIndexOutOfBoundsException.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            // short XOR int gives an int, and the char cast keeps its low 16 bits. Every table
            // entry and key here is non-negative and below 65536, so no information is lost.
            chars[index] = (char) (encodedStrings[start + index] ^ key);
        }
        // A new String is built on each call with nothing cached, so every readIntSetting call
        // repeats both the decode and the resource lookup.
        return new String(chars);
    }

}
