package com.ss.android.downloadlib.jump;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.downloadad.api.download.AdDownloadController;
import com.ss.android.downloadad.api.model.AdEventTarget;
import com.ss.android.downloadad.api.model.DownloadAdInfo;
import com.ss.android.downloadlib.TaskExecutor;
import com.ss.android.downloadlib.HandlerProvider;
import com.ss.android.downloadlib.activity.JumpKllkActivity;
import com.ss.android.downloadlib.activity.TTDelegateActivity;
import com.ss.android.downloadlib.addownload.AdDownloadHost;
import com.ss.android.downloadlib.addownload.model.AdDownloadRegistry;
import com.ss.android.downloadlib.addownload.model.AdDownloadEntry;
import com.ss.android.downloadlib.addownload.model.DownloadInstallInfo;
import com.ss.android.downloadlib.event.AdEventSender;
import com.ss.android.downloadlib.install2.ClickActionHandler;
import com.ss.android.downloadlib.install2.FallbackPolicy;
import com.ss.android.download.api.util.MarketUriUtils;
import com.ss.android.downloadlib.log.AdLogger;
import com.ss.android.downloadlib.request.post.RequestInfo;
import com.ss.android.downloadlib.request.post.RequestManager;
import com.ss.android.socialbase.appdownloader.environment.ConfigFilter;
import com.ss.android.socialbase.appdownloader.environment.ParamResolver;
import com.ss.android.socialbase.appdownloader.environment.RomUtils;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJumpHelper {
    private static short[] ENCODED = {5840, 5852, 5839, 5846, 5848, 5833, 7754, 7749, 7759, 7769, 7748, 7746, 7759, 7685,
            7746, 7749, 7775, 7758, 7749, 7775, 7685, 7754, 7752, 7775, 7746, 7748, 7749, 7685, 7805, 7778, 7790, 7804,
            5956, 5963, 5978, 6013, 5960, 5975, 5967, 5970, 6013, 5967, 5955, 5968, 5961, 5959, 5974, 2373, 2388, 2370,
            2373, 2414, 2395, 2372, 2396, 2369, 2414, 2396, 2384, 2371, 2394, 2388, 2373, 2414, 2391, 2384, 2392, 2397,
            2388, 2389, 556, 563, 555, 566, 614, 555, 551, 564, 557, 547, 562, 614, 547, 564, 564, 553, 564, 9403, 9404,
            9385, 9402, 9404, 9367, 9383, 9382, 9380, 9393, 9367, 9390, 9383, 9402, 9367, 9385, 9382, 9388, 9402, 9383,
            9377, 9388, 5897, 5894, 5900, 5914, 5895, 5889, 5900, 5958, 5889, 5894, 5916, 5901, 5894, 5916, 5958, 5897,
            5899, 5916, 5889, 5895, 5894, 5958, 5950, 5921, 5933, 5951, 323, 338, 324, 323, 360, 349, 322, 346, 327,
            360, 346, 342, 325, 348, 338, 323, 360, 337, 342, 350, 347, 338, 339, 8199, 8196, 8200, 8202, 8199, 8244,
            8223, 8206, 8216, 8223, 6117, 6138, 6114, 6143, 6063, 6114, 6126, 6141, 6116, 6122, 6139, 6063, 6122, 6141,
            6141, 6112, 6141, 4953, 4958, 4939, 4952, 4958, 4981, 4933, 4932, 4934, 4947, 4981, 4940, 4933, 4952, 4981,
            4939, 4932, 4942, 4952, 4933, 4931, 4942, 5444, 5448, 5467, 5442, 5452, 5469, 5494, 5443, 5468, 5444, 5465,
            5494, 5453, 5452, 5445, 5448, 5456, 3053, 3041, 3043, 2976, 3069, 3051, 3053, 2976, 3055, 3040, 3050, 3068,
            3041, 3047, 3050, 2976, 3055, 3070, 3070, 2976, 3069, 3055, 3043, 3069, 3067, 3040, 3049, 3055, 3070, 3070,
            3069, 5617, 5629, 5614, 5623, 5625, 5608, 5542, 5555, 5555, 5624, 5625, 5608, 5629, 5621, 5616, 5615, 5539,
            5621, 5624, 5537, 2093, 2081, 2067, 2108, 2080, 2093, 2082, 2111, 8934, 8938, 8920, 8884, 9187, 9199, 9181,
            9136, 7033, 7029, 6983, 7029, 6954, 5801, 5797, 5783, 5885, 647, 651, 697, 656, 727, 9938, 9950, 9964, 9860,
            3600, 3612, 3630, 3657, 9289, 9285, 9287, 9220, 9288, 9288, 9281, 9220, 9291, 9306, 9306, 9305, 9310, 9285,
            9304, 9295, 4368, 4358, 4383, 4358, 4378, 4358, 4376, 5942, 5946, 5896, 5921, 5989, 5944, 5940, 5894, 5984,
            7921, 7933, 7887, 7928, 7906, 713, 709, 759, 665, 664, 1087, 1075, 1025, 1078, 1068, 1132, 9120, 9132, 9134,
            9197, 9136, 9126, 9120, 9197, 9122, 9133, 9127, 9137, 9132, 9130, 9127, 9197, 9122, 9139, 9139, 9197, 9136,
            9122, 9134, 9136, 9142, 9133, 9124, 9122, 9139, 9139, 9136, 3276, 3264, 3283, 3274, 3268, 3285, 3227, 3214,
            3214, 3269, 3268, 3285, 3264, 3272, 3277, 3282, 3230, 3272, 3269, 3228, 4119, 4104, 4125, 4118, 4135, 4104,
            4121, 4123, 4115, 4121, 4127, 4125, 4135, 4117, 4119, 4124, 4125, 6655, 6648, 6637, 6654, 6648, 6611, 6627,
            6626, 6624, 6645, 6611, 6634, 6627, 6654, 6611, 6637, 6626, 6632, 6654, 6627, 6629, 6632, 8826, 890, 888,
            5620, 5620, 4417, 4429, 4446, 4423, 4425, 4440, 4374, 4355, 4355, 4424, 4425, 4440, 4429, 4421, 4416, 4447,
            4371, 4421, 4424, 4369, 5415, 4112, 6207, 6195, 6145, 6198, 6188, 6252, 8029, 3771, 3759, 2116, 2120, 2139,
            2114, 2124, 2141, 7413, 7412, 7397, 7408, 7416, 7421, 7394, 9445, 9448, 9211, 9207, 9188, 9213, 9203, 9186,
            9132, 9145, 9145, 9202, 9203, 9186, 9207, 9215, 9210, 9189, 9129, 9215, 9202, 9131, 2423, 2427, 2377, 2400,
            2340, 5122, 5134, 5149, 5124, 5130, 5147, 5205, 5184, 5184, 5131, 5130, 5147, 5134, 5126, 5123, 5148, 5200,
            5126, 5131, 5202, 2815, 8362, 8367, 6801, 6813, 6831, 6790, 6849, 7867, 7472, 7456, 2805, 2788, 2760, 2726,
            5031, 5046, 5018, 5111, 5851, 5834, 5862, 5770, 6061, 6075, 87, 64, 1794, 1822, 1822, 1818, 1817, 1872,
            1861, 1861, 6747, 6740, 6750, 6728, 6741, 6739, 6750, 6676, 6739, 6740, 6734, 6751, 6740, 6734, 6676, 6747,
            6745, 6734, 6739, 6741, 6740, 6676, 6764, 6771, 6783, 6765, 5140, 5135, 5123, 5209, 3728, 3794, 3802, 3723,
            3778, 3780, 3779, 3795, 844, 836, 393, 398, 411, 392, 398, 421, 405, 404, 406, 387, 421, 412, 405, 392, 421,
            411, 404, 414, 392, 405, 403, 414, 9615, 9616, 9616, 9615, 9663, 9602, 9618, 9615, 9623, 9619, 9605, 9618,
            9663, 9610, 9621, 9613, 9616, 9663, 9604, 9605, 9612, 9601, 9625, 5846, 5850, 5864, 5852, 5851, 5851, 5852,
            5764, 6614, 6618, 6601, 6608, 6622, 6607, 6529, 6548, 6548, 6623, 6622, 6607, 6618, 6610, 6615, 6600, 6532,
            6610, 6623, 6534, 4074, 6219, 6219, 1232, 1234, 299, 300, 153, 150, 156, 138, 151, 145, 156, 214, 145, 150,
            140, 157, 150, 140, 214, 153, 155, 140, 145, 151, 150, 214, 174, 177, 189, 175, 7940, 7936, 9786, 9777,
            6585, 6582, 8755, 8756, 8737, 8754, 8756, 8735, 8751, 8750, 8748, 8761, 8735, 8742, 8751, 8754, 8735, 8737,
            8750, 8740, 8754, 8751, 8745, 8740, 5711, 5699, 5745, 5701, 5698, 5698, 5701, 5660, 6020, 6024, 6043, 6018,
            6028, 6045, 6099, 6086, 6086, 6029, 6028, 6045, 6024, 6016, 6021, 6042, 6102, 6016, 6029, 6100, 7947, 7940,
            7950, 7960, 7941, 7939, 7950, 8004, 7939, 7940, 7966, 7951, 7940, 7966, 8004, 7947, 7945, 7966, 7939, 7941,
            7940, 8004, 7996, 7971, 7983, 7997, 5565, 5562, 5551, 5564, 5562, 5521, 5537, 5536, 5538, 5559, 5521, 5544,
            5537, 5564, 5521, 5551, 5536, 5546, 5564, 5537, 5543, 5546, 305, 310, 291, 304, 310, 354, 308, 368, 900,
            907, 897, 919, 906, 908, 897, 971, 908, 907, 913, 896, 907, 913, 971, 900, 902, 913, 908, 906, 907, 971,
            947, 940, 928, 946, 710, 714, 729, 704, 718, 735, 657, 644, 644, 719, 718, 735, 714, 706, 711, 728, 660,
            706, 719, 662, 8702, 8697, 8684, 8703, 8697, 8658, 8674, 8675, 8673, 8692, 8658, 8683, 8674, 8703, 8658,
            8684, 8675, 8681, 8703, 8674, 8676, 8681, 3562, 3579, 3560, 3579, 3575, 2663, 2656, 2677, 2662, 2656, 2612,
            2658, 2597, 9, 2, 26, 3, 1, 2, 12, 9, 50, 30, 14, 8, 3, 8, 2144, 2156, 2175, 2150, 2152, 2169, 2130, 2158,
            2145, 2148, 2158, 2150, 2130, 2146, 2173, 2152, 2147, 3808, 3839, 3818, 3809, 3792, 3810, 3822, 3837, 3812,
            3818, 3835, 1776, 1767, 1767, 1786, 1767, 1738, 1782, 1786, 1777, 1776, 4921, 4917, 4902, 4927, 4913, 4896,
            4875, 4923, 4900, 4913, 4922, 4875, 4914, 4917, 4925, 4920, 4913, 4912, 785, 781, 781, 777, 778, 835, 854,
            854, 782, 782, 782, 855, 778, 792, 788, 778, 780, 791, 798, 792, 777, 777, 778, 855, 794, 790, 788, 854,
            792, 777, 777, 776, 780, 796, 779, 768, 854, 792, 777, 777, 829, 796, 781, 792, 784, 789, 855, 792, 778,
            838, 792, 777, 777, 816, 797, 836, 2684, 2672, 2674, 2609, 2668, 2682, 2684, 2609, 2686, 2673, 2683, 2669,
            2672, 2678, 2683, 2609, 2686, 2671, 2671, 2609, 2668, 2686, 2674, 2668, 2666, 2673, 2680, 2686, 2671, 2671,
            2668, 4605, 4593, 4595, 4528, 4589, 4603, 4605, 4528, 4607, 4592, 4602, 4588, 4593, 4599, 4602, 4528, 4607,
            4590, 4590, 4528, 4589, 4607, 4595, 4589, 4587, 4592, 4601, 4607, 4590, 4590, 4589, 4528, 4563, 4607, 4599,
            4592, 1756, 1755, 1742, 1757, 1755, 1776, 1728, 1729, 1731, 1750, 1776, 1737, 1728, 1757, 1776, 1742, 1729,
            1739, 1757, 1728, 1734, 1739, 1346, 1358, 1373, 1348, 1354, 1371, 1301, 1280, 1280, 1355, 1354, 1371, 1358,
            1350, 1347, 1372, 1296, 1350, 1355, 1298, 4267, 7908, 7913, 5893, 5890, 5911, 5892, 5890, 5929, 5913, 5912,
            5914, 5903, 5929, 5904, 5913, 5892, 5929, 5911, 5912, 5906, 5892, 5913, 5919, 5906, 8982, 8986, 9000, 8988,
            8987, 8987, 8988, 9029, 5506, 5518, 5533, 5508, 5514, 5531, 5589, 5568, 5568, 5515, 5514, 5531, 5518, 5510,
            5507, 5532, 5584, 5510, 5515, 5586, 9924, 9923, 9942, 9925, 9923, 9960, 9944, 9945, 9947, 9934, 9960, 9937,
            9944, 9925, 9960, 9942, 9945, 9939, 9925, 9944, 9950, 9939, 612, 619, 609, 631, 618, 620, 609, 555, 620,
            619, 625, 608, 619, 625, 555, 612, 614, 625, 620, 618, 619, 555, 595, 588, 576, 594, 3219, 3212, 3225, 3218,
            3235, 3209, 3214, 3216, 9204, 9203, 9190, 9205, 9203, 9176, 9192, 9193, 9195, 9214, 9176, 9185, 9192, 9205,
            9176, 9190, 9193, 9187, 9205, 9192, 9198, 9187, 8958, 8945, 8928, 8903, 8953, 8936, 8936, 8903, 8948, 8945,
            8950, 8947, 8903, 8958, 8948, 8953, 8959, 7031, 7016, 7037, 7030, 6983, 7021, 7018, 7028, 6983, 7029, 7031,
            7036, 7037, 6040, 8636, 8612, 8139, 8137, 5337, 5336, 472, 473, 465, 448, 448, 476, 473, 478, 475, 5720,
            5716, 5718, 5653, 5715, 5710, 5722, 5708, 5726, 5714, 5653, 5722, 5707, 5707, 5718, 5722, 5705, 5712, 5726,
            5711, 7559, 7563, 7576, 7553, 7567, 7582, 7632, 7621, 7621, 7566, 7567, 7582, 7563, 7555, 7558, 7577, 7637,
            7555, 7566, 7639, 2580, 2584, 2602, 2589, 2567, 6727, 6731, 6744, 6721, 6735, 6750, 6672, 6661, 6661, 6734,
            6735, 6750, 6731, 6723, 6726, 6745, 6677, 6723, 6734, 6679, 6001, 6013, 5998, 6007, 6009, 5992, 5926, 5939,
            5939, 6008, 6009, 5992, 6013, 6005, 6000, 5999, 5923, 6005, 6008, 5921, 2535, 2535, 2551, 2556, 2532, 2557,
            2559, 2556, 2546, 2551, 2550, 2529, 2508, 2535, 2538, 2531, 2550, 5036, 7865, 7854, 7854, 7859, 7854, 7811,
            7871, 7859, 7864, 7865, 1611, 1611, 1627, 1616, 1608, 1617, 1619, 1616, 1630, 1627, 1626, 1613, 1632, 1611,
            1606, 1615, 1626, 1135, 1136, 1128, 7637, 7641, 7659, 7622, 7633, 7623, 7617, 7640, 7616, 5352, 5351, 5357,
            5371, 5350, 5344, 5357, 5287, 5344, 5351, 5373, 5356, 5351, 5373, 5287, 5352, 5354, 5373, 5344, 5350, 5351,
            5287, 5343, 5312, 5324, 5342, 2372, 2371, 2390, 2373, 2371, 2408, 2392, 2393, 2395, 2382, 2408, 2385, 2392,
            2373, 2408, 2390, 2393, 2387, 2373, 2392, 2398, 2387, 9149, 9146, 9135, 9148, 9146, 9198, 9094, 9091, 9215,
            3170, 3177, 3177, 3176, 3155, 3183, 3171, 3169, 3169, 3177, 3170, 3192, 1136, 1148, 1135, 1142, 1144, 1129,
            1063, 1074, 1074, 1145, 1144, 1129, 1148, 1140, 1137, 1134, 1058, 1140, 1145, 1056, 7412, 7420, 5654, 10472,
            10469, 592, 604, 591, 598, 600, 585, 519, 530, 530, 601, 600, 585, 604, 596, 593, 590, 514, 596, 601, 512,
            11804, 11797, 720, 732, 734, 669, 731, 726, 714, 711, 722, 707, 669, 721, 705, 732, 708, 704, 726, 705,
            3799, 3803, 3801, 3738, 3797, 3802, 3792, 3782, 3803, 3805, 3792, 3738, 3798, 3782, 3803, 3779, 3783, 3793,
            3782, 4525, 4513, 4515, 4576, 4525, 4513, 4514, 4513, 4540, 4513, 4541, 4576, 4524, 4540, 4513, 4537, 4541,
            4523, 4540, 11377, 11382, 11363, 11376, 11382, 11357, 11373, 11372, 11374, 11387, 11357, 11364, 11373,
            11376, 11357, 11363, 11372, 11366, 11376, 11373, 11371, 11366, 4554, 4550, 4596, 4544, 4551, 4551, 4544,
            4504, 2803, 2726, 2721, 2751, 2746, 2747, 2708, 2707, 2748, 2707, 2716, 2706, 2789, 2801, 2707, 2721, 1368,
            1386, 56, 109, 106, 116, 113, 112, 3427, 3404, 743, 752, 765, 740, 756, 1819, 1812, 1822, 1800, 1813, 1811,
            1822, 1876, 1811, 1812, 1806, 1823, 1812, 1806, 1876, 1819, 1817, 1806, 1811, 1813, 1812, 1876, 1836, 1843,
            1855, 1837, 519, 512, 533, 518, 512, 555, 539, 538, 536, 525, 555, 530, 539, 518, 555, 533, 538, 528, 518,
            539, 541, 528, 2906, 2909, 2888, 2907, 2909, 2825, 2913, 2916, 2843, 11110, 11113, 11107, 11125, 11112,
            11118, 11107, 11049, 11118, 11113, 11123, 11106, 11113, 11123, 11049, 11110, 11108, 11123, 11118, 11112,
            11113, 11049, 11089, 11086, 11074, 11088, 6739, 6732, 6745, 6738, 6755, 6729, 6734, 6736, 12004, 12003,
            12022, 12005, 12003, 11976, 12024, 12025, 12027, 12014, 11976, 12017, 12024, 12005, 11976, 12022, 12025,
            12019, 12005, 12024, 12030, 12019};

    /**
     * 打开对应广告下载（或者直接打开Uri）
     */
    public static DownloadInstallInfo openAdDownloadTarget(Context context,
                                                           final AdDownloadEntry adDownloadEntry, final String targetUrl) {
        // A null context or an empty target URL is rejected with type 6, code 11 before any
        // ROM-specific route is tried. Nothing here dereferences the entry before this check.
        if (context == null || TextUtils.isEmpty(targetUrl)) {
            return new DownloadInstallInfo(6, 11);
        }

        // On ROM type H, when the package checked here is installed, the deep-link activity route
        // wins over every other route. It applies even when the entry is not an ad.
        if (RomUtils.isRomTypeH() && JsonUtils.isInstalled(context, decode(224, 255, 2958))) {
            return openDeepLinkActivity(context, targetUrl);
        }
        // Every plain-URI fallback in this method builds its URI as this prefix followed by the
        // target URL. The prefix is decoded once and reused.
        String prefix = decode(255, 275, 5532);
        // Non-ad entries never reach the controller or settings rules and always go straight to
        // openUri.
        if (!adDownloadEntry.model.isAd()) {
            return openUri(context, Uri.parse(prefix + targetUrl));
        }
        // The rule branches below are tried in order, and the first match returns. Reordering them
        // changes which route wins when a device satisfies more than one brand or ROM check.
        if (adDownloadEntry.controller.enableAM()) {
            // One settings array of enabled route tags gates all the branches below. If the array
            // is missing, each branch depends only on what ConfigFilter.contains does with it.
            JSONArray rules = AdDownloadHost.getSettings().optJSONArray(decode(275, 283, 2124));
            if (RomUtils.isOppoBrand() && ConfigFilter.matchesAnyConfig(rules, decode(283, 287, 8839))) {
                return startJumpActivity(context, adDownloadEntry, targetUrl);
            }
            // This route hands work to a background task, so the returned type 7 means the jump
            // was only scheduled. The real open result is reported later from that task.
            if (RomUtils.isRomTypeD() && ConfigFilter.matchesAnyConfig(rules, decode(287, 291, 9090))) {
                scheduleFallbackOpen(context, adDownloadEntry, targetUrl);
                return new DownloadInstallInfo(7, decode(291, 296, 6936));
            }
            // The route is asynchronous: a config request is posted, and the result is opened from
            // ConfigPostCallback.
            if (RomUtils.isRomTypeB() && ConfigFilter.matchesAnyConfig(rules, decode(296, 300, 5832))) {
                fetchConfigAsync(context, adDownloadEntry, targetUrl);
                return new DownloadInstallInfo(7, decode(300, 305, 742));
            }
            // This branch needs more than the tag. The controller must also be the concrete
            // AdDownloadController type with auto-download enabled, or control falls through to
            // the later branches.
            if (RomUtils.isOppoBrand() && ConfigFilter.matchesAnyConfig(rules, decode(305, 309, 9907))
                    && adDownloadEntry.controller instanceof AdDownloadController &&
                    ((AdDownloadController) adDownloadEntry.controller).enableOppoAutoDownload()) {
                return openKllkActivity(context, adDownloadEntry, targetUrl);
            }
            // This branch needs the version name of the checked package to compare at or above the
            // decoded version string. The compare runs only after the brand and tag checks pass.
            if (RomUtils.isRomTypeB() && ConfigFilter.matchesAnyConfig(rules, decode(309, 313, 3697))
                    && JsonUtils.compareVersion(JsonUtils.getVersionName(context, decode(313, 329, 9258)),
                    decode(329, 336, 4392)) >= 0) {
                openDelegateWithFlag(context, adDownloadEntry, targetUrl);
                return new DownloadInstallInfo(7, decode(336, 341, 5975));
            }
            // Both this branch and the next accept Oppo or ROM type E. Only the tag decides
            // between them, so if both tags are present the market-URL fetch wins.
            if ((RomUtils.isOppo() || RomUtils.isRomTypeE()) && ConfigFilter.matchesAnyConfig(rules, decode(341, 345, 5977))) {
                fetchMarketUrl(context, adDownloadEntry, targetUrl);
                return new DownloadInstallInfo(7, decode(345, 350, 7824));
            }
            if ((RomUtils.isOppo() || RomUtils.isRomTypeE()) && ConfigFilter.matchesAnyConfig(rules, decode(350, 355, 680))) {
                openDelegateOrFallback(context, adDownloadEntry, targetUrl);
                return new DownloadInstallInfo(7, decode(355, 361, 1118));
            }
        }
        // This is reached when enableAM is off or no branch matched, and it falls back to a direct
        // open of the prefixed URI.
        return openUri(context, Uri.parse(prefix + targetUrl));
    }

    /**
     * The market URL is fetched over the network on the executor. MarketUrlTask and
     * MarketUrlCallback do the opening and reporting.
     */
    private static void fetchMarketUrl(Context context, AdDownloadEntry adDownloadEntry, String targetUrl) {
        TaskExecutor.getInstance().execute(new MarketUrlTask(targetUrl, context, adDownloadEntry));
    }

    /**
     * This opens a fixed component with the target URL appended to a decoded base URI. It returns
     * type 5 on start, or type 6, code 14 if starting throws.
     */
    private static DownloadInstallInfo openDeepLinkActivity(Context context, String targetUrl) {
        try {
            Uri uri = Uri.parse(decode(991, 1047, 889) + targetUrl);
            Intent intent = new Intent();
            intent.setClassName(decode(1047, 1078, 2591), decode(1078, 1114, 4510));
            intent.setData(uri);
            // A non-Activity context has no task to join, so NEW_TASK is required here or
            // startActivity throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(decode(1114, 1136, 1711), true);
            context.startActivity(intent);
            return new DownloadInstallInfo(5);
        } catch (Exception e) {
            return new DownloadInstallInfo(6, 14);
        }
    }

    /**
     * This tries the delegate activity first. Only when it throws does the method fall back to the
     * prefixed URI and report error type 13 with open type 10. Success is reported elsewhere.
     */
    private static void openDelegateOrFallback(Context context, AdDownloadEntry adDownloadEntry, String targetUrl) {
        // The extra is filled in only on the failure path, by reportOpenResult.
        JSONObject extra = new JSONObject();
        try {
            TTDelegateActivity.startPurchaseEvent(targetUrl, adDownloadEntry.id);
        } catch (Exception e) {
            String prefix = decode(1136, 1156, 1327);
            DownloadInstallInfo downloadInstallInfo = openUri(context, Uri.parse(prefix + targetUrl));
            ClickActionHandler.logResult(downloadInstallInfo, adDownloadEntry, true);
            reportOpenResult(adDownloadEntry, extra, 13, 10, prefix + targetUrl);
        }
    }

    /**
     * This is the same pattern as openDelegateOrFallback, but it passes an extra flag to the
     * delegate. Its failure report uses error type 9 with open type 8.
     */
    private static void openDelegateWithFlag(Context context, AdDownloadEntry adDownloadEntry, String targetUrl) {
        JSONObject extra = new JSONObject();
        String flag = decode(1532, 1544, 3084);
        try {
            TTDelegateActivity.startDownloadEvent(targetUrl, adDownloadEntry.id, flag);
        } catch (Exception e) {
            String prefix = decode(1544, 1564, 1053);
            DownloadInstallInfo downloadInstallInfo = openUri(context, Uri.parse(prefix + targetUrl));
            ClickActionHandler.logResult(downloadInstallInfo, adDownloadEntry, true);
            reportOpenResult(adDownloadEntry, extra, 9, 8, prefix + targetUrl);
        }
    }

    /**
     * This launches JumpKllkActivity with a market package chosen by SDK level. If no candidate
     * market is installed it returns the direct URI open without ever starting the activity.
     */
    private static DownloadInstallInfo openKllkActivity(Context context, AdDownloadEntry adDownloadEntry, String targetUrl) {
        Intent kllkIntent;
        kllkIntent = new Intent(context, JumpKllkActivity.class);
        // The context may not be an Activity, so the activity is always started in a new task.
        kllkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        kllkIntent.putExtra(decode(1564, 1566, 7312), true);
        kllkIntent.putExtra(decode(1566, 1567, 5734), targetUrl);
        kllkIntent.putExtra(decode(1567, 1569, 10369), adDownloadEntry.id);
        String prefix = decode(1569, 1589, 573);
        String pkgKey = decode(1589, 1591, 11902);
        // 依次选择可用的应用市场包名，都不可用时直接按Uri打开
        if (Build.VERSION.SDK_INT >= 29) {
            kllkIntent.putExtra(pkgKey, decode(1591, 1609, 691));
        } else {
            String firstPkg = decode(1609, 1628, 3764);
            if (JsonUtils.isInstalled(context, firstPkg)) {
                kllkIntent.putExtra(pkgKey, firstPkg);
            } else {
                String secondPkg = decode(1628, 1647, 4558);
                if (!JsonUtils.isInstalled(context, secondPkg)) {
                    // If neither candidate is installed, no report event is sent. The result of
                    // the URI open is returned as-is.
                    return openUri(context, Uri.parse(prefix + targetUrl));
                }
                kllkIntent.putExtra(pkgKey, secondPkg);
            }
        }
        kllkIntent.putExtra(decode(1647, 1669, 11266), true);
        JSONObject extra = new JSONObject();
        try {
            // Success returns type 7 with a decoded tag. A throw is reported with error type 1 and
            // open type 3, and then falls through to the direct URI open.
            context.startActivity(kllkIntent);
            return new DownloadInstallInfo(7, decode(1669, 1677, 4523));
        } catch (Throwable th) {
            reportOpenResult(adDownloadEntry, extra, 1, 3, prefix + targetUrl);
        }
        return openUri(context, Uri.parse(prefix + targetUrl));
    }

    /**
     * The config request is posted on the executor. ConfigPostCallback handles both the success
     * and the error outcome.
     */
    private static void fetchConfigAsync(Context context, AdDownloadEntry adDownloadEntry, String targetUrl) {
        TaskExecutor.getInstance().execute(new ConfigPostTask(targetUrl, context, adDownloadEntry));
    }

    /**
     * This is called from MarketUrlCallback with the last path segment of the fetched URL. A throw
     * from the delegate reports error type 12 with open type 9 and falls back to the direct open.
     */
    static void openWithSecondaryUri(Context context, AdDownloadEntry adDownloadEntry, String targetUrl, String last) {
        JSONObject extra = new JSONObject();
        try {
            TTDelegateActivity.startAppJumpEvent(targetUrl, adDownloadEntry.id, last);
        } catch (Exception e) {
            String prefix = decode(1378, 1398, 6698);
            DownloadInstallInfo downloadInstallInfo = openUri(context, Uri.parse(prefix + targetUrl));
            ClickActionHandler.logResult(downloadInstallInfo, adDownloadEntry, true);
            reportOpenResult(adDownloadEntry, extra, 12, 9, prefix + targetUrl);
        }
    }

    /**
     * This is the first Oppo route. Unlike openKllkActivity it passes no market package, and on
     * failure it reports error type 1 with open type 3 before opening the URI directly.
     */
    private static DownloadInstallInfo startJumpActivity(Context context, AdDownloadEntry adDownloadEntry, String targetUrl) {
        Intent kllkIntent = new Intent(context, JumpKllkActivity.class);
        kllkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        kllkIntent.putExtra(decode(1156, 1157, 4315), targetUrl);
        kllkIntent.putExtra(decode(1157, 1159, 7821), adDownloadEntry.id);
        kllkIntent.putExtra(decode(1159, 1181, 6006), true);

        final JSONObject extra = new JSONObject();
        try {
            context.startActivity(kllkIntent);
            return new DownloadInstallInfo(7, decode(1181, 1189, 9079));
        } catch (Throwable e) {
            String prefix = decode(1189, 1209, 5615);
            reportOpenResult(adDownloadEntry, extra, 1, 3, prefix + targetUrl);
            return openUri(context, Uri.parse(prefix + targetUrl));
        }
    }

    /**
     * This returns type 6, code 12 unless the URI has the expected scheme and both arguments are
     * non-null. On ROM type G the check is skipped entirely, so null inputs reach the try block
     * and surface as code 14.
     */
    public static DownloadInstallInfo openUri(Context context, Uri uri) {
        if (!RomUtils.isRomTypeG() &&
                (context == null || uri == null || !decode(0, 6, 5821).equals(uri.getScheme()))) {
            return new DownloadInstallInfo(6, 12);
        }
        try {
            Intent intent = new Intent(decode(6, 32, 7723), uri);
            // Code 13 means no activity can handle the intent. It is checked before any package is
            // pinned.
            if (!JsonUtils.canHandle(context, intent)) {
                return new DownloadInstallInfo(6, 13);
            }
            String privateProducts = RomUtils.getVersionName();
            // The intent is pinned to the package named by RomUtils.getVersionName only when that
            // package is installed and the ROM is not type H.
            if (JsonUtils.isInstalled(context, privateProducts) && !RomUtils.isRomTypeH()) {
                intent.setPackage(privateProducts);
            }
            // When the global bug-fix switch is on, NEW_TASK and CLEAR_TOP are always added.
            // Otherwise NEW_TASK is added only when the context is not an Activity.
            if (DownloadSetting.obtainGlobal().optBugFix(decode(32, 47, 5922))) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            } else if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // A global setting equal to 1 blocks the jump after the intent is built. The method
            // logs and returns type 6, code 25 without starting anything.
            if (DownloadSetting.obtainGlobal().optInt(decode(47, 70, 2353)) == 1) {
                AdLogger.getInstance().log(false, decode(70, 87, 582));
                return new DownloadInstallInfo(6, 25);
            }
            intent.putExtra(decode(87, 109, 9416), true);
            context.startActivity(intent);
            return new DownloadInstallInfo(5);
        } catch (Exception e) {
            return new DownloadInstallInfo(6, 14);
        }
    }

    /**
     * This opens the prefixed URI right away, then sleeps and sends a follow-up request. It must
     * run off the UI thread because of Thread.sleep.
     */
    private static void scheduleFallbackOpen(final Context context, final AdDownloadEntry adDownloadEntry, final String targetUrl) {
        TaskExecutor.getInstance().execute(new Runnable() {
            private final short[] encoded = {-20504, -20508, -20489, -20498, -20512, -20495, -20545, -20566, -20566,
                    -20511, -20512, -20495, -20508, -20500, -20503, -20490, -20550, -20500, -20511, -20552, -23119,
                    -23058, -23165, -23112, -23111, -23120, -23107, -23131, -23165, -23119, -23115, -23120, -23120,
                    -23115, -23121, -21048, -25974};

            @Override
            public void run() {
                // This decode uses the runnable's own array and key, not the outer class table.
                String prefix = decode(0, 20, -20603);
                DownloadInstallInfo downloadInstallInfo = openUri(context, Uri.parse(prefix + targetUrl));
                ClickActionHandler.logResult(downloadInstallInfo, adDownloadEntry, true);

                JSONObject extra = new JSONObject();
                try {
                    JSONObject config = AdDownloadHost.getSettings();
                    // The wait defaults to 1000 ms when the setting is absent. A negative
                    // configured value makes Thread.sleep throw, which lands in the catch and
                    // reports error type 1.
                    int mTranparantWebviewWaitTime = config.optInt(decode(20, 35, -23076), 1000);
                    Thread.sleep(mTranparantWebviewWaitTime);
                    RequestManager.getInstance().init(context, true);
                    RequestInfo fallbackPost = new RequestInfo();
                    fallbackPost.type = 1;
                    fallbackPost.flag = 0;
                    String postKey = config.optString(decode(35, 36, -21061));
                    String postFormat = config.optString(decode(36, 37, -25860));
                    // The format template is resolved with the key, and the target URL is then
                    // substituted as its single argument. A template with no format specifier
                    // leaves the URL out.
                    postFormat = ParamResolver.resolve(postFormat, postKey);
                    String postUrl = String.format(postFormat, targetUrl);
                    fallbackPost.url = postUrl;
                    RequestManager.getInstance().send(fallbackPost, null);
                    // The request manager is initialised before the send and reset after it. An
                    // exception in between skips the reset.
                    RequestManager.getInstance().reset();

                    String formattedUrl = String.format(postFormat, targetUrl);
                    // Error type -1 marks a successful send. The URL is formatted a second time
                    // here only for the report.
                    reportOpenResult(adDownloadEntry, extra, -1, 2, formattedUrl);
                } catch (Throwable e) {
                    e.printStackTrace();
                    reportOpenResult(adDownloadEntry, extra, 1, 2, prefix + targetUrl);
                }
            }

            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    }

    /**
     * This returns null when the URL has no path segments. For example, a URL with the path /a/b
     * yields "b".
     */
    static String getLastPathSegment(String url) {
        List<String> urlSegments = Uri.parse(url).getPathSegments();
        if (urlSegments.size() > 0) {
            return urlSegments.get(urlSegments.size() - 1);
        }
        return null;
    }

    /**
     * The post body must be JSON. An empty resolved value or a parse failure both fall back to the
     * prefixed URI, reporting error type 5 or 6 respectively, with open type 5.
     */
    static void openWithConfigTemplate(Context context, String url, String postBody, AdDownloadEntry adDownloadEntry, JSONObject extra) {
        String prefix = decode(1398, 1418, 5916);
        // This marks the open type on the extra before the delegate is tried, so the delegate
        // receives the extra with that field already set.
        JsonUtils.put(extra, decode(1418, 1435, 2451), 5);
        try {
            JSONObject obj = new JSONObject(postBody);
            String resolvedValue = obj.optString(decode(1435, 1436, 5069));
            resolvedValue = ParamResolver.resolve(resolvedValue);
            if (!TextUtils.isEmpty(resolvedValue)) {
                TTDelegateActivity.startAppOpenEvent(url, adDownloadEntry.id, resolvedValue, extra);
            } else {
                DownloadInstallInfo info = openUri(context, Uri.parse(prefix + url));
                ClickActionHandler.logResult(info, adDownloadEntry, true);
                reportOpenResult(adDownloadEntry, extra, 5, 5, prefix + url);
            }
        } catch (Exception e) {
            DownloadInstallInfo info = openUri(context, Uri.parse(prefix + url));
            ClickActionHandler.logResult(info, adDownloadEntry, true);
            reportOpenResult(adDownloadEntry, extra, 6, 5, prefix + url);
        }
    }

    /**
     * This returns false when no activity can handle the intent or when starting it throws. Only
     * the throw is logged.
     */
    public static boolean startViewIntentInActivity(Activity activity, Uri uri) {
        Intent intent = new Intent(decode(1708, 1734, 1914));
        intent.setData(uri);
        intent.putExtra(decode(1734, 1756, 628), true);
        String privateProducts;
        privateProducts = RomUtils.getVersionName();
        boolean isInstalled = JsonUtils.isInstalled(AdDownloadHost.getContext(), privateProducts);
        if (isInstalled) {
            intent.setPackage(privateProducts);
        }
        if (JsonUtils.canHandle(AdDownloadHost.getContext(), intent)) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                AdLogger.getInstance().log(e, decode(1756, 1765, 2857));
                return false;
            }
        }
        return false;
    }

    /**
     * This is the same flow as startViewIntentInActivity, with its own decoded action, extra key
     * and log tag.
     */
    public static boolean startMarketViewIntent(Activity activity, Uri uri) {
        Intent intent = new Intent(decode(1475, 1501, 5257));
        intent.setData(uri);
        intent.putExtra(decode(1501, 1523, 2359), true);
        String privateProducts;
        privateProducts = RomUtils.getVersionName();
        boolean isInstalled = JsonUtils.isInstalled(AdDownloadHost.getContext(), privateProducts);
        if (isInstalled) {
            intent.setPackage(privateProducts);
        }
        if (JsonUtils.canHandle(AdDownloadHost.getContext(), intent)) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                AdLogger.getInstance().log(e, decode(1523, 1532, 9166));
                return false;
            }
        }
        return false;
    }

    /**
     * Unlike openUri, the start is delayed on the executor, so type 5 means only that the start
     * was scheduled. A throw inside the delayed runnable is not caught here.
     */
    public static DownloadInstallInfo openUriWithEntry(final Context context, Uri uri, AdDownloadEntry adDownloadEntry) {
        if (context != null && MarketUriUtils.isMarketUri(uri)) {
            try {
                final Intent intent = new Intent(decode(109, 135, 5992), uri);
                if (!JsonUtils.canHandle(context, intent)) {
                    return new DownloadInstallInfo(6, 13);
                }

                String marketPackage = RomUtils.getVersionName();
                if (JsonUtils.isInstalled(context, marketPackage)) {
                    intent.setPackage(marketPackage);
                }

                // NEW_TASK is required because the start runs later from the executor with a
                // possibly non-Activity context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // The block applies only when the setting equals 1 and the host name matches the
                // decoded value. Other hosts ignore the setting.
                if (DownloadSetting.obtainGlobal().optInt(decode(135, 158, 311)) == 1
                        && decode(158, 168, 8299).equals(AdDownloadHost.getAppInfo().name)) {
                    AdLogger.getInstance().log(false, decode(168, 185, 6031));
                    return new DownloadInstallInfo(6, 25);
                }

                intent.putExtra(decode(185, 207, 4906), true);
                // The delay defaults to 1000 ms. When the delay is positive, the toast is shown
                // unless the entry's ad info asks to skip the dialog.
                long delayAppstoreJumpTime = AdDownloadHost.getSettings().optLong(decode(207, 224, 5417), 1000L);
                if (delayAppstoreJumpTime > 0L && adDownloadEntry != null) {
                    DownloadAdInfo adInfo = adDownloadEntry.adInfo;
                    // A null entry or null ad info suppresses the toast but still lets the delayed
                    // jump go ahead.
                    if (adInfo != null && !adInfo.getSkipDialog()) {
                        // 跳转到应用市场前的 Toast 提示
                        HandlerProvider.getInstance().getHandler().post(new Runnable() {
                            private final short[] encoded = {-11538, 13929, -5687, 12882, 12493, -6512, 12932, 16557,
                                    -11070, -6007, -4628, -8159, -7883, -13687, -5401, -7882};

                            @Override
                            public void run() {
                                // The toast must be posted to the UI thread because this method
                                // may run on a worker thread.
                                AdDownloadHost.getDownloadUi()
                                        .showMessage(8, AdDownloadHost.getContext(), null, decode(0, 16, -16479), null, 0);
                            }

                            private String decode(int start, int end, int key) {
                                char[] chars = new char[end - start];
                                for (int i = 0; i < end - start; i++) {
                                    chars[i] = (char) (encoded[start + i] ^ key);
                                }
                                return new String(chars);
                            }
                        });
                    }
                }
                TaskExecutor.getInstance().executeDelayed(new Runnable() {
                    @Override
                    public void run() {
                        context.startActivity(intent);
                    }
                }, delayAppstoreJumpTime);
                return new DownloadInstallInfo(5);
            } catch (Exception e) {
                return new DownloadInstallInfo(6, 14);
            }
        }
        return new DownloadInstallInfo(6, 12);
    }

    /**
     * Any throw, including a parse error, returns false.
     */
    static boolean startActivityWithUri(Context context, String uriStr) {
        if (context == null) {
            return false;
        } else {
            try {
                Uri uri = Uri.parse(uriStr);
                Intent intent = new Intent(decode(1765, 1791, 11015));
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(decode(1791, 1799, 6716), uriStr);
                intent.putExtra(decode(1799, 1821, 11927), true);
                context.startActivity(intent);
                return true;
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        }
    }

    /**
     * This writes the error type, open type and URL into the caller's extra, so repeated calls on
     * the same object overwrite those keys. It also adds the version code of the package named by
     * RomUtils.getVersionName.
     */
    static void reportOpenResult(AdDownloadEntry adDownloadEntry, JSONObject extra, int errorType, int openType, String openUrl) {
        JsonUtils.put(extra, decode(1436, 1446, 7900), errorType);
        JsonUtils.put(extra, decode(1446, 1463, 1599), openType);
        JsonUtils.put(extra, decode(1463, 1466, 1053), openUrl);
        JsonUtils.put(extra, RomUtils.getVersionName(),
                Integer.valueOf(JsonUtils.getVersionCode(AdDownloadHost.getContext(), RomUtils.getVersionName())));
        AdEventSender.getInstance().sendEventWithLabel(decode(1466, 1475, 7604), extra, adDownloadEntry);
    }

    /**
     * An empty package name gives type 4, code 11. A missing launch intent gives code 22, and a
     * start failure gives code 23. A null context falls back to the host context.
     */
    static DownloadInstallInfo openWithLaunchIntent(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return new DownloadInstallInfo(4, 11);
        } else {
            if (context == null) {
                context = AdDownloadHost.getContext();
            }
            Intent intent = JsonUtils.getLaunchIntent(context, packageName);
            if (intent == null) {
                return new DownloadInstallInfo(4, 22);
            }
            intent.putExtra(decode(1209, 1231, 9911), true);
            try {
                context.startActivity(intent);
                return new DownloadInstallInfo(3);
            } catch (Exception e) {
                return new DownloadInstallInfo(4, 23);
            }
        }
    }

    /**
     * Type 2, code 21 means an empty URL, and code 24 means no activity handles it. A throwing
     * start gives bare type 2, and openUrlOrApp treats that as grounds for the package fallback.
     */
    public static DownloadInstallInfo openUrl(String url, AdEventTarget target) {
        if (TextUtils.isEmpty(url)) {
            return new DownloadInstallInfo(2, 21);
        }
        Context context = AdDownloadHost.getContext();
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(decode(1231, 1257, 517));
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(decode(1257, 1265, 3324), url);
        intent.putExtra(decode(1265, 1287, 9095), true);
        if (DownloadSetting.obtainGlobal().optBugFix(decode(1287, 1304, 8856))) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (JsonUtils.hasActivity(context, intent)) {
            // The delegate is used only when the setting is 0, a delegate checker exists and is
            // enabled, the API level is 26 or higher, and the target allows it. The delegate call
            // reports type 1 without a result check.
            if (AdDownloadHost.getSettings().optInt(decode(1304, 1317, 6936)) == 0
                    && AdDownloadHost.getDelegateChecker() != null
                    && AdDownloadHost.getDelegateChecker().isEnabled()
                    && Build.VERSION.SDK_INT >= 26 && target.isDelegateEnabled()) {
                TTDelegateActivity.startUriOpen(url, target);
            } else {
                try {
                    AdDownloadHost.getContext().startActivity(intent);
                } catch (Exception e) {
                    return new DownloadInstallInfo(2);
                }
            }
            return new DownloadInstallInfo(1);
        }
        return new DownloadInstallInfo(2, 24);
    }

    /**
     * The launch intent is resolved before the delegate check, so an uninstalled package returns
     * code 22 even when the delegate route would apply. Here the delegate setting must be 1.
     */
    public static DownloadInstallInfo openAppByPackage(Context context, String packageName, AdEventTarget target) {
        Intent intent = JsonUtils.getLaunchIntent(context, packageName);
        if (intent == null) {
            return new DownloadInstallInfo(4, 22);
        }
        if (Build.VERSION.SDK_INT >= 26 && AdDownloadHost.getSettings().optInt(decode(412, 429, 4216)) == 1
                && AdDownloadHost.getDelegateChecker() != null
                && AdDownloadHost.getDelegateChecker().isEnabled() && target.isDelegateEnabled()) {
            TTDelegateActivity.startDeepLinkOpen(packageName, target);
            return new DownloadInstallInfo(3);
        }
        intent.putExtra(decode(429, 451, 6540), true);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            return new DownloadInstallInfo(4, 23);
        }
        return new DownloadInstallInfo(3);
    }

    /**
     * This uses the host context, which openAppByPackage never null-checks.
     */
    static DownloadInstallInfo openAppByPackage(String packageName, AdEventTarget target) {
        return openAppByPackage(AdDownloadHost.getContext(), packageName, target);
    }

    /**
     * The package fallback runs only when the policy allows it and the URL open returned type 2,
     * which covers an empty URL, no handler, or a failed start.
     */
    public static DownloadInstallInfo openUrlOrApp(DownloadAdInfo adInfo, String url, String packageName) {
        DownloadInstallInfo result = openUrl(url, adInfo);
        if (!FallbackPolicy.canFallback(adInfo)) {
            return result;
        }
        // 链接打开失败时改为按包名拉起
        return result.getType() == 2 ? openAppByPackage(packageName, adInfo) : result;
    }

    /**
     * This returns the first matching parameter from the first regex match. It strips seven
     * leading characters and one trailing character, so the caller's regex and prefixes must keep
     * that length. A parameter shorter than 8 characters throws.
     */
    static String extractUrlParam(String url) {
        Pattern pattern = Pattern.compile(decode(1677, 1693, 2767));
        Matcher matcher = pattern.matcher(url);

        String params;
        if (matcher.find()) {
            params = matcher.group();
        } else {
            params = "";
        }

        // The first operand is always true for a non-null string. The length check alone rejects
        // the empty fallback.
        if (!params.equals(null) && params.length() > 0) {
            String[] parts = params.split(decode(1693, 1695, 1284));

            for (String part : parts) {
                if (part.startsWith(decode(1695, 1701, 4))) {
                    String[] pairs = part.split(decode(1701, 1703, 3391));

                    for (String param : pairs) {
                        if (param.startsWith(decode(1703, 1708, 657))) {
                            param = param.substring(7, param.length() - 1);
                            return param;
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * This is the same H-ROM check as openAdDownloadTarget but without the ad rules. Null context
     * or empty input gives type 6, code 11.
     */
    public static DownloadInstallInfo openAdOrUri(Context context, String linkParam) {
        if (context == null || TextUtils.isEmpty(linkParam))
            return new DownloadInstallInfo(6, 11);

        if (RomUtils.isRomTypeH() && JsonUtils.isInstalled(context, decode(361, 392, 9155))) {
            return openDeepLinkActivity(context, linkParam);
        } else {
            return openUri(context, Uri.parse(decode(392, 412, 3233) + linkParam));
        }
    }

    /**
     * The first event is always sent before the open. Type 6 sends a second event with the error
     * code and returns false. Type 5 records the deep-link open. Any type other than 5, 6 or 7
     * returns false with no open event.
     */
    public static boolean openMarketUri(Context context, AdDownloadEntry adDownloadEntry, String marketUrl,
                                        JSONObject extra, boolean sendOpenEvent, int openType) {
        String statusKey = decode(921, 935, 109);
        JsonUtils.put(extra, statusKey, adDownloadEntry.getStatus());
        AdEventSender.getInstance().sendEventWithLabel(decode(935, 952, 2061), extra, adDownloadEntry);
        DownloadInstallInfo installInfo = openUri(context, Uri.parse(marketUrl));
        // The result tag is used when it is non-empty, otherwise a decoded default.
        String eventTag = JsonUtils.firstNonEmpty(new String[]{installInfo.getTag(), decode(952, 963, 3727)});
        int type = installInfo.getType();
        if (type != 5) {
            if (type == 6) {
                JsonUtils.put(extra, decode(963, 973, 1685), installInfo.getErrorCode());
                JsonUtils.put(extra, statusKey, Integer.valueOf(adDownloadEntry.getStatus()));
                AdEventSender.getInstance().sendEventWithLabel(decode(973, 991, 4948), extra, adDownloadEntry);
                return false;
            }
            if (type != 7) {
                return false;
            }
        } else {
            ClickActionHandler.handleDeepLinkOpen(eventTag, extra, adDownloadEntry, true);
        }
        if (sendOpenEvent) {
            AdEventSender.getInstance().sendClickEvent(adDownloadEntry.id, openType);
        }
        return true;
    }

    /**
     * The start is scheduled after a delay, so reaching the success report does not prove the
     * activity opened. A null entry from the controller throws NullPointerException at the adInfo
     * access, and the catch then throws again at the same access.
     */
    public static void openWithPackage(final Context context,
                                       final String targetUrl, long adId, String packageName, boolean fromMit) {
        final JSONObject extra = new JSONObject();
        final AdDownloadEntry adDownload = AdDownloadRegistry.getInstance().getEntry(adId);
        try {
            final JSONObject globalInfo = AdDownloadHost.getSettings();
            String oneModeKey = globalInfo.optString(decode(555, 556, 7880));
            String schemePart = ParamResolver.resolve(globalInfo.optString(decode(556, 558, 7506)), oneModeKey);
            String hostPart = ParamResolver.resolve(globalInfo.optString(decode(558, 562, 2711)), oneModeKey);
            String pathPart = ParamResolver.resolve(globalInfo.optString(decode(562, 566, 5061)), oneModeKey);
            String queryPart = ParamResolver.resolve(globalInfo.optString(decode(566, 570, 5817)), oneModeKey);
            String paramPart = ParamResolver.resolve(globalInfo.optString(decode(570, 572, 6095)), oneModeKey);
            String suffixPart = ParamResolver.resolve(globalInfo.optString(decode(572, 574, 53)), oneModeKey);

            // The URI is assembled by plain concatenation in this order. Every configured part is
            // resolved with the same key, and an empty part adds nothing.
            StringBuilder gargs = new StringBuilder(String.format(decode(574, 582, 1898)));
            gargs.append(schemePart);
            gargs.append(hostPart);
            gargs.append(pathPart);
            gargs.append(queryPart);
            gargs.append(paramPart);
            gargs.append(suffixPart);

            final Intent intent = new Intent(decode(582, 608, 6714));
            intent.setPackage(packageName);
            // When fromMit is set, the target URL is embedded in the URI and no task flags are
            // added. Otherwise the task flags are set and the URL is left out.
            if (fromMit) {
                gargs.append(decode(608, 612, 5220) + targetUrl);
                gargs.append(decode(612, 620, 3766));
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            JsonUtils.put(extra, decode(620, 622, 808), Boolean.valueOf(fromMit));
            intent.setData(Uri.parse(gargs.toString()));
            intent.putExtra(decode(622, 644, 506), true);
            long delay = AdDownloadHost.getSettings().optLong(decode(644, 667, 9696), 1000L);
            if (delay > 0L) {
                HandlerProvider.getInstance().getHandler().post(new Runnable() {
                    private final short[] encoded = {-9463, -6334, -7641, -4118, -8923, 14754, -6654, -415, 16151};

                    @Override
                    public void run() {
                        AdDownloadHost.getDownloadUi()
                                .showMessage(12, AdDownloadHost.getContext(), null, decode(0, 9, -20374), null, 0);
                    }

                    private String decode(int start, int end, int key) {
                        char[] chars = new char[end - start];
                        for (int i = 0; i < end - start; i++) {
                            chars[i] = (char) (encoded[start + i] ^ key);
                        }
                        return new String(chars);
                    }
                });
            }
            TaskExecutor.getInstance().executeDelayed(new Runnable() {
                @Override
                public void run() {
                    context.startActivity(intent);
                }
            }, delay);
            DownloadAdInfo adInfo = adDownload.adInfo;
            if (adInfo != null) {
                // The dialog is skipped as soon as the jump is scheduled. The catch clears it
                // again so that openUriWithEntry shows its toast.
                adInfo.setSkipDialog(true);
            }
            ClickActionHandler.handleDeepLinkOpen(decode(667, 675, 5815), extra, adDownload, true);
            reportOpenResult(adDownload, extra, -1, 7, gargs.toString());
        } catch (Exception e) {
            DownloadAdInfo adInfo = adDownload.adInfo;
            if (adInfo != null) {
                adInfo.setSkipDialog(false);
            }
            String prefix = decode(675, 695, 6587);
            DownloadInstallInfo downloadInstallInfo = openUriWithEntry(AdDownloadHost.getContext(), Uri.parse(prefix + targetUrl), adDownload);
            ClickActionHandler.logResult(downloadInstallInfo, adDownload, true);
            reportOpenResult(adDownload, extra, 2, 7, prefix + targetUrl);
        }
    }


    /**
     * This starts the activity synchronously. Error type -1 or 3 records only whether ConfigFilter
     * matched the checked package, because the open itself succeeded either way.
     */
    public static void openAdDeepLink(Context context, String deeplinkUrl, long adId, boolean isPkgInstalled) {
        final JSONObject extra = new JSONObject();
        final AdDownloadEntry adDownload = AdDownloadRegistry.getInstance().getEntry(adId);
        try {
            final JSONObject globalInfo = AdDownloadHost.getSettings();
            String oneModeKey = globalInfo.optString(decode(695, 696, 3993));
            String urlFormat = ParamResolver.resolve(globalInfo.optString(decode(696, 698, 6186)), oneModeKey);
            String checkedPkg = ParamResolver.resolve(globalInfo.optString(decode(698, 700, 1201)), oneModeKey);
            String formatArg = ParamResolver.resolve(globalInfo.optString(decode(700, 702, 330)), oneModeKey);
            boolean isDeeplinkInstalled = ConfigFilter.overrideContextField(globalInfo, context, checkedPkg);
            // The format receives three arguments in this order: the deep link, the resolved
            // argument, and the checked package.
            StringBuilder deeplinkBuilder = new StringBuilder(String.format(urlFormat, deeplinkUrl, formatArg, checkedPkg));
            Intent intent = new Intent(decode(702, 728, 248));
            String holdState = RomUtils.getVersionName();
            if (JsonUtils.isInstalled(context, holdState)) {
                intent.setPackage(holdState);
            }
            // When the package is installed an extra resolved suffix is appended and no task flags
            // are added. Otherwise NEW_TASK and CLEAR_TOP are set.
            if (isPkgInstalled) {
                deeplinkBuilder.append(ParamResolver.resolve(globalInfo.optString(decode(728, 730, 8037)), oneModeKey));
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }

            JsonUtils.put(extra, decode(730, 732, 9815), Boolean.valueOf(isDeeplinkInstalled));
            JsonUtils.put(extra, decode(732, 734, 6608), Boolean.valueOf(isPkgInstalled));
            intent.setData(Uri.parse(deeplinkBuilder.toString()));
            intent.putExtra(decode(734, 756, 8768), true);
            context.startActivity(intent);
            ClickActionHandler.handleDeepLinkOpen(decode(756, 764, 5678), extra, adDownload, true);
            if (isDeeplinkInstalled) {
                reportOpenResult(adDownload, extra, -1, 3, deeplinkBuilder.toString());
            } else {
                reportOpenResult(adDownload, extra, 3, 3, deeplinkBuilder.toString());
            }
        } catch (Exception e) {
            String prefix = decode(764, 784, 6121);
            DownloadInstallInfo downloadInstallInfo = openUri(AdDownloadHost.getContext(), Uri.parse(prefix + deeplinkUrl));
            ClickActionHandler.logResult(downloadInstallInfo, adDownload, true);
            reportOpenResult(adDownload, extra, 2, 3, prefix + deeplinkUrl);
        }
    }

    /**
     * The built URI carries the URL under a fixed key, and the important URL is added only when
     * its configured key is non-empty. On failure the report is sent before the fallback open.
     */
    public static void openQueryTarget(Activity activity, String url, long adId, String importantUrl) {
        final AdDownloadEntry adDownload = AdDownloadRegistry.getInstance().getEntry(adId);
        final JSONObject extra = new JSONObject();
        final JSONObject globalInfo = AdDownloadHost.getSettings();
        String oneModeKey = globalInfo.optString(decode(484, 485, 7982));
        String queryKey = ParamResolver.resolve(globalInfo.optString(decode(485, 487, 3801)), oneModeKey);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(decode(487, 493, 2089))
                .authority(decode(493, 500, 7313))
                .appendQueryParameter(decode(500, 502, 9356), url);
        if (!TextUtils.isEmpty(queryKey)) {
            builder.appendQueryParameter(queryKey, importantUrl);
        }
        boolean suc = startViewIntentWithPackage(activity, builder.build());
        String prefix = decode(502, 522, 9110);
        if (suc) {
            reportOpenResult(adDownload, extra, -1, 8, prefix + url);
            ClickActionHandler.handleDeepLinkOpen(decode(522, 527, 2326), extra, adDownload, true);
        } else {
            reportOpenResult(adDownload, extra, 2, 8, prefix + url);
            DownloadInstallInfo downloadInstallInfo;
            downloadInstallInfo = openUri(activity, Uri.parse(prefix + url));
            ClickActionHandler.logResult(downloadInstallInfo, adDownload, true);
        }
    }

    public static boolean startViewIntentWithPackage(Activity activity, Uri uri) {
        Intent intent = new Intent(decode(784, 810, 8042));
        intent.setData(uri);
        intent.putExtra(decode(810, 832, 5582), true);
        String privateProducts;
        privateProducts = RomUtils.getVersionName();
        boolean isInstalled = JsonUtils.isInstalled(AdDownloadHost.getContext(), privateProducts);
        if (isInstalled) {
            intent.setPackage(privateProducts);
        }
        if (JsonUtils.canHandle(AdDownloadHost.getContext(), intent)) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                AdLogger.getInstance().log(e, decode(832, 840, 322));
                return false;
            }
        }
        return false;
    }

    /**
     * The URI is the prefix plus the URL; the two configured values are added only when both are
     * non-empty. The report records the prefix plus the URL.
     */
    public static void openWithDownloadId(Activity activity, String url, long adId) {
        final AdDownloadEntry adDownload = AdDownloadRegistry.getInstance().getEntry(adId);
        final JSONObject extra = new JSONObject();
        JSONObject globalInfo = AdDownloadHost.getSettings();
        String oneModeKey = globalInfo.optString(decode(451, 452, 8713));
        String authorityKey = ParamResolver.resolve(globalInfo.optString(decode(452, 454, 793)), oneModeKey);
        String authoritySchemePrefix = ParamResolver.resolve(globalInfo.optString(decode(454, 456, 5527)), oneModeKey);
        String prefix = decode(456, 476, 4396);
        StringBuilder builder = new StringBuilder(prefix);
        builder.append(url);
        if (!TextUtils.isEmpty(authorityKey) && !TextUtils.isEmpty(authoritySchemePrefix)) {
            builder.append(decode(476, 477, 5377));
            builder.append(authorityKey);
            builder.append(decode(477, 478, 4141));
            builder.append(authoritySchemePrefix);
        }
        boolean suc = startViewIntentInActivity(activity, Uri.parse(builder.toString()));
        if (suc) {
            reportOpenResult(adDownload, extra, -1, 10, prefix + url);
            ClickActionHandler.handleDeepLinkOpen(decode(478, 484, 6238), extra, adDownload, true);
        } else {
            reportOpenResult(adDownload, extra, 2, 10, prefix + url);
            DownloadInstallInfo downloadInstallInfo;
            downloadInstallInfo = openUri(activity, Uri.parse(prefix + url));
            ClickActionHandler.logResult(downloadInstallInfo, adDownload, true);
        }
    }

    /**
     * Each query parameter is added only when its configured key, and value where needed, is
     * non-empty. The result is reported with open type 9.
     */
    public static void openWithQueryParams(Activity activity, String url, long adId, String importantUrl) {
        final AdDownloadEntry adDownload = AdDownloadRegistry.getInstance().getEntry(adId);
        final JSONObject extra = new JSONObject();
        JSONObject globalInfo = AdDownloadHost.getSettings();
        String oneModeKey = globalInfo.optString(decode(1317, 1318, 6123));
        String specialUrlKey = ParamResolver.resolve(globalInfo.optString(decode(1318, 1320, 8670)), oneModeKey);
        String specialSchemeKey = ParamResolver.resolve(globalInfo.optString(decode(1320, 1322, 8104)), oneModeKey);
        String specialSchemePrefix = ParamResolver.resolve(globalInfo.optString(decode(1322, 1324, 5306)), oneModeKey);
        Uri.Builder builder = new Uri.Builder();
        builder.scheme(decode(1324, 1333, 432))
                .authority(decode(1333, 1353, 5691));
        if (!TextUtils.isEmpty(specialUrlKey)) {
            builder.appendQueryParameter(specialUrlKey, importantUrl);
        }
        if (!TextUtils.isEmpty(specialSchemeKey) && !TextUtils.isEmpty(specialSchemePrefix)) {
            builder.appendQueryParameter(specialSchemeKey, specialSchemePrefix);
        }
        boolean suc = startMarketViewIntent(activity, builder.build());
        String prefix = decode(1353, 1373, 7658);
        if (suc) {
            reportOpenResult(adDownload, extra, -1, 9, prefix + url);
            ClickActionHandler.handleDeepLinkOpen(decode(1373, 1378, 2677), extra, adDownload, true);
        } else {
            reportOpenResult(adDownload, extra, 2, 9, prefix + url);
            DownloadInstallInfo downloadInstallInfo;
            downloadInstallInfo = openUri(activity, Uri.parse(prefix + url));
            ClickActionHandler.logResult(downloadInstallInfo, adDownload, true);
        }
    }

    /**
     * Bad extend JSON is replaced by an empty object rather than aborting. Bad params JSON throws
     * into the catch and reports error type 4.
     */
    public static void openWithJsonParams(Activity activity, String url, long adId, String jsonParamsStr, String extendJsonStr) {
        JSONObject extendJson;
        final String prefix = decode(527, 547, 5231);
        try {
            extendJson = new JSONObject(extendJsonStr);
        } catch (JSONException e) {
            extendJson = new JSONObject();
        }
        final JSONObject extra = extendJson;
        final AdDownloadEntry adDownload = AdDownloadRegistry.getInstance().getEntry(adId);
        try {
            JSONObject globalInfo = AdDownloadHost.getSettings();
            String oneModeKey = globalInfo.optString(decode(547, 548, 2700));
            String checkKey = ParamResolver.resolve(globalInfo.optString(decode(548, 550, 8392)), oneModeKey);
            boolean ba = ConfigFilter.overrideContextField(globalInfo, activity, checkKey);
            JSONObject jsonParams = new JSONObject(jsonParamsStr);
            HashMap<String, String> curParam = JsonUtils.toMap(jsonParams);
            boolean suc = false;
            if (ba && !curParam.isEmpty()) {
                suc = openWithParams(activity, url, curParam);
            }
            if (suc) {
                reportOpenResult(adDownload, extra, -1, 5, prefix + url);
                ClickActionHandler.handleDeepLinkOpen(decode(550, 555, 6896), extra, adDownload, true);
            } else {
                // The error type records why the open was skipped or failed: 3 if ConfigFilter did
                // not match, 1 if the params are empty, and 2 if the start failed.
                reportOpenResult(adDownload, extra, ba ? curParam.isEmpty() ? 1 : 2 : 3, 5, prefix + url);
                DownloadInstallInfo downloadInstallInfo;
                downloadInstallInfo = openUri(activity, Uri.parse(prefix + url));
                ClickActionHandler.logResult(downloadInstallInfo, adDownload, true);
            }
        } catch (Exception e) {
            DownloadInstallInfo downloadInstallInfo;
            downloadInstallInfo = openUri(AdDownloadHost.getContext(), Uri.parse(prefix + url));
            ClickActionHandler.logResult(downloadInstallInfo, adDownload, true);
            reportOpenResult(adDownload, extra, 4, 5, prefix + url);
        }
    }

    /**
     * The parameter map is sent as a serializable extra. The method returns false when no handler
     * is found or when the start throws.
     */
    private static boolean openWithParams(Activity activity, String url, HashMap<String, String> curParam) {
        Intent intent = new Intent(decode(840, 866, 997));
        intent.setData(Uri.parse(decode(866, 886, 683) + url));
        intent.putExtra(decode(886, 908, 8589), true);
        intent.putExtra(decode(908, 913, 3482), curParam);
        String privateProducts = RomUtils.getVersionName();
        boolean isInstalled = JsonUtils.isInstalled(AdDownloadHost.getContext(), privateProducts);
        if (isInstalled) {
            intent.setPackage(privateProducts);
        }
        if (JsonUtils.canHandle(AdDownloadHost.getContext(), intent)) {
            try {
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                AdLogger.getInstance().log(e, decode(913, 921, 2580));
                return false;
            }
        }
        return false;
    }

    // 按异或还原编码字符串
    private static String decode(int start, int end, int key) {
        // Each char is the stored short XORed with the key, over the half-open range [start, end).
        // The result length is end minus start.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (ENCODED[start + i] ^ key);
        }
        return new String(chars);
    }
}
