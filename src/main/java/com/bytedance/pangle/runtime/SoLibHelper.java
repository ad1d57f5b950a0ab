/*
 * Chooses the CPU ABI whose native libraries this process should load, then uses that choice to
 * check plugin zips and extract their native libraries. The static block fills ABI_BITS with seven
 * ABI names and their bitness, then calls selectAbi once. selectAbi first reads an ABI from the
 * application info by reflection and keeps it if its bitness matches the running process.
 * Otherwise it scans the host APK's library entries against the device's supported ABIs, falling
 * back to the first Build ABI. scanPluginZip, isValidZip and extractSoFiles all read plugin zips,
 * and extractSoFiles writes one file per library base name into a destination directory. Every
 * text literal is rebuilt at run time from one numeric table by decodeString.
 */
package com.bytedance.pangle.runtime;

import android.os.Build;
import android.text.TextUtils;

import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.plugin.Plugin;
import com.bytedance.pangle.util.FieldUtils;
import com.bytedance.pangle.util.FileUtils;
import com.bytedance.pangle.util.IoUtils;
import com.bytedance.pangle.util.Pair;
import com.bytedance.pangle.util.SystemChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static helpers. cachedAbi is set during class initialization, and
 * the zip helpers compare against it.
 */
public final class SoLibHelper {
    /**
     * Every string this class uses is a slice of this table. decodeString takes a half-open range
     * and a per-slice key, so each call site's start, end and key must match the slice exactly.
     * Inserting or removing an element shifts every later range.
     */
    private static short[] encodedStrings = new short[]{3582, 3565, 3570, 3497, 3499, 3506, 3561, 3495,
            3582, 4645, 4662, 4649, 4641, 4645, 4646, 4653, 4713, 4658, 4723, 4645, 5866, 5881, 5862,
            5870, 5866, 5865, 5858, 7305, 7369, 7367, 7342, 7367, 7365, 11772, 11708, 11698, 10770,
            10774, 10767, 10764, 10825, 10827, 7941, 7937, 7960, 7963, 4757, 4794, 4783, 4786, 4781,
            4798, 4759, 4786, 4793, 4755, 4798, 4791, 4779, 4798, 4777, 4859, 4786, 4776, 4747, 4791,
            4782, 4796, 4786, 4789, 4762, 4779, 4784, 4758, 4794, 4783, 4792, 4787, 4755, 4788, 4776,
            4783, 4762, 4793, 4786, 4855, 4859, 4792, 4791, 4788, 4776, 4798, 4859, 4776, 4788, 4782,
            4777, 4792, 4798, 4762, 4779, 4784, 4737, 4786, 4779, 4765, 4786, 4791, 4798, 4859, 4798,
            4777, 4777, 4788, 4777, 4858, 913, 942, 958, 952, 996, 952, 932, 916, 955, 938, 933, 940,
            935, 942, 5452, 5475, 5494, 5483, 5492, 5479, 5454, 5483, 5472, 5450, 5479, 5486, 5490,
            5479, 5488, 5410, 5483, 5489, 5458, 5486, 5495, 5477, 5483, 5484, 5443, 5490, 5481, 5455,
            5475, 5494, 5473, 5482, 5450, 5485, 5489, 5494, 5443, 5472, 5483, 5410, 5465, 5494, 5488,
            5495, 5479, 5471, 5410, 5489, 5485, 5447, 5484, 5494, 5488, 5483, 5479, 5489, 5410, 5479,
            5487, 5490, 5494, 5499, 5422, 5410, 1735, 1718, 1722, 5950, 5905, 5892, 5913, 5894, 5909,
            5948, 5913, 5906, 5944, 5909, 5916, 5888, 5909, 5890, 5968, 5913, 5891, 5920, 5916, 5893,
            5911, 5913, 5918, 5937, 5888, 5915, 5949, 5905, 5892, 5907, 5912, 5944, 5919, 5891, 5892,
            5937, 5906, 5913, 5968, 5931, 9038, 9057, 9076, 9065, 9078, 9061, 9036, 9065, 9058, 9032,
            9061, 9068, 9072, 9061, 9074, 8992, 9065, 9075, 9040, 9068, 9077, 9063, 9065, 9070, 9025,
            9072, 9067, 9037, 9057, 9076, 9059, 9064, 9032, 9071, 9075, 9076, 9025, 9058, 9065, 9004,
            8992, 9063, 9061, 9076, 8992, 9075, 9071, 9077, 9074, 9059, 9061, 9025, 9072, 9067, 8992,
            9050, 9065, 9072, 9030, 9065, 9068, 9061, 8992, 9062, 9057, 9065, 9068, 9061, 9060, 8993,
            4708, 4710, 4733, 4729, 4725, 4710, 4717, 4695, 4708, 4705, 4693, 4726, 4733, 1514, 1493,
            1477, 1475, 1439, 1475, 1503, 1519, 1472, 1489, 1502, 1495, 1500, 1493, 3275, 3300, 3313,
            3308, 3315, 3296, 3273, 3308, 3303, 3277, 3296, 3305, 3317, 3296, 3319, 3237, 3308, 3307,
            3299, 3296, 3319, 3277, 3306, 3318, 3313, 3268, 3303, 3308, 3268, 3312, 3313, 3306, 3241,
            3237, 3317, 3319, 3308, 3304, 3300, 3319, 3324, 3270, 3317, 3312, 3268, 3303, 3308, 3256,
            752, 735, 714, 727, 712, 731, 754, 727, 732, 758, 731, 722, 718, 731, 716, 670, 727, 720,
            728, 731, 716, 758, 721, 717, 714, 767, 732, 727, 767, 715, 714, 721, 658, 670, 718, 716,
            721, 733, 731, 717, 717, 755, 721, 730, 731, 643, 8662, 8697, 8684, 8689, 8686, 8701,
            8660, 8689, 8698, 8656, 8701, 8692, 8680, 8701, 8682, 8632, 8689, 8694, 8702, 8701, 8682,
            8656, 8695, 8683, 8684, 8665, 8698, 8689, 8665, 8685, 8684, 8695, 8628, 8632, 8680, 8682,
            8695, 8699, 8701, 8683, 8683, 8661, 8695, 8700, 8701, 8632, 8701, 8672, 8699, 8701, 8680,
            8684, 8689, 8695, 8694, 8632, 8700, 8701, 8702, 8697, 8685, 8692, 8684, 8613, 2836, 2875,
            2862, 2867, 2860, 2879, 2838, 2867, 2872, 2834, 2879, 2870, 2858, 2879, 2856, 2938, 2867,
            2868, 2876, 2879, 2856, 2834, 2869, 2857, 2862, 2843, 2872, 2867, 2843, 2863, 2862, 2869,
            2934, 2938, 2858, 2856, 2869, 2873, 2879, 2857, 2857, 2839, 2869, 2878, 2879, 2938, 2878,
            2879, 2876, 2875, 2863, 2870, 2862, 2919, 2922, 4696, 4698, 4679, 4683, 4685, 4699, 4699,
            4709, 4679, 4684, 4685, 2649, 2678, 2659, 2686, 2657, 2674, 2651, 2686, 2677, 2655, 2674,
            2683, 2663, 2674, 2661, 2615, 2686, 2681, 2673, 2674, 2661, 2655, 2680, 2660, 2659, 2646,
            2677, 2686, 2646, 2658, 2659, 2680, 2597, 2619, 2615, 2660, 2655, 2680, 2660, 2659, 2646,
            2677, 2686, 2602, 4495, 4512, 4533, 4520, 4535, 4516, 4493, 4520, 4515, 4489, 4516, 4525,
            4529, 4516, 4531, 4577, 4520, 4527, 4519, 4516, 4531, 4489, 4526, 4530, 4533, 4480, 4515,
            4520, 4480, 4532, 4533, 4526, 4592, 4589, 4577, 4530, 4489, 4526, 4530, 4533, 4480, 4515,
            4520, 4604, 1064, 1031, 1042, 1039, 1040, 1027, 1066, 1039, 1028, 1070, 1027, 1034, 1046,
            1027, 1044, 1094, 1039, 1032, 1024, 1027, 1044, 1070, 1033, 1045, 1042, 1063, 1028, 1039,
            1063, 1043, 1042, 1033, 1094, 1024, 1031, 1039, 1034, 1027, 1026, 1095, 5512, 5532, 5533,
            5510, 5548, 5531, 5531, 5510, 5531, 7060, 7009, 6995, 6998, 7005, 6928, 7012, 7009, 6928,
            7010, 6932, 6928, 6995, 6998, 7005, 7012, 7009, 6928, 7010, 6932, 6929, 6988, 6992, 6939,
            5607, 5607, 5606, 8744, 8749, 8742, 8811, 1544, 1575, 1586, 1583, 1584, 1571, 1546, 1583,
            1572, 1550, 1571, 1578, 1590, 1571, 1588, 1638, 1569, 1571, 1586, 1543, 1578, 1578, 1557,
            1577, 1564, 1583, 1590, 1539, 1576, 1586, 1588, 1583, 1571, 1589, 1642, 1638, 1596, 1583,
            1590, 1536, 1583, 1578, 1571, 1659, 2753, 2765, 2718, 2690, 2728, 2691, 2713, 2719, 2692,
            2696, 2718, 2768, 2751, 2688, 2704, 2710, 2762, 2710, 2698, 2746, 2709, 2692, 2699, 2690,
            2697, 2688, 9642, 9621, 9605, 9603, 9695, 9625, 9630, 9603, 9604, 9617, 9628, 9628, 9647,
            9600, 9617, 9630, 9623, 9628, 9621, 629, 602, 591, 594, 589, 606, 631, 594, 601, 627, 606,
            599, 587, 606, 585, 539, 600, 596, 587, 578, 616, 596, 637, 585, 596, 598, 627, 596, 584,
            591, 535, 539, 595, 596, 584, 591, 616, 596, 619, 602, 591, 595, 518, 8964, 9019, 9003,
            9005, 9073, 9005, 9009, 8961, 9006, 9023, 9008, 9017, 9010, 9019, 465, 510, 491, 502, 489,
            506, 467, 502, 509, 471, 506, 499, 495, 506, 493, 447, 508, 496, 495, 486, 465, 510, 491,
            502, 489, 506, 467, 502, 509, 447, 495, 493, 506, 434, 489, 506, 493, 502, 505, 486, 434,
            498, 510, 491, 508, 503, 471, 496, 492, 491, 478, 509, 502, 452, 197, 180, 184, 232, 243,
            255, 165, 3253, 3238, 3257, 3298, 3296, 3321, 3234, 3308, 3253, 6560, 6564, 6589, 6590,
            381, 317, 307, 3826, 3762, 3772, 3797, 3772, 3774, 374, 370, 363, 360, 301, 303, 564, 551,
            568, 560, 564, 567, 572, 632, 547, 610, 564, 9561, 9546, 9557, 9565, 9561, 9562, 9553,
            5821, 5778, 5767, 5786, 5765, 5782, 5823, 5786, 5777, 5819, 5782, 5791, 5763, 5782, 5761,
            5843, 5776, 5788, 5763, 5770, 5821, 5778, 5767, 5786, 5765, 5782, 5823, 5786, 5777, 5855,
            5843, 5760, 5766, 5763, 5763, 5788, 5761, 5767, 5782, 5783, 5792, 5788, 5814, 5789, 5767,
            5761, 5786, 5782, 5760, 5843, 5782, 5790, 5763, 5767, 5770, 5855, 5843, 5763, 5784, 5780,
            5838, 4432, 4432, 6371, 6364, 6348, 6346, 6294, 6352, 6359, 6346, 6349, 6360, 6357, 6357,
            6374, 6345, 6360, 6359, 6366, 6357, 6364, 6826, 6789, 6800, 6797, 6802, 6785, 6824, 6797,
            6790, 6828, 6785, 6792, 6804, 6785, 6806, 6852, 6791, 6795, 6804, 6813, 6839, 6795, 6846,
            6797, 6804, 6817, 6794, 6800, 6806, 6813, 6856, 6852, 6807, 6795, 6846, 6797, 6804, 6817,
            6794, 6800, 6806, 6813, 6873, 588, 576, 532, 513, 530, 519, 517, 532, 563, 527, 550, 521,
            524, 517, 605, 6949, 6966, 6953, 6945, 6949, 6950, 6957, 9550, 9565, 9538, 9546, 9550,
            9549, 9542, 9474, 9561, 9496, 9550, 9499, 9508, 9524, 9522, 9582, 9522, 9518, 9502, 9521,
            9504, 9519, 9510, 9517, 9508, 784, 831, 810, 823, 808, 827, 786, 823, 828, 790, 827, 818,
            814, 827, 812, 894, 823, 816, 824, 827, 812, 790, 817, 813, 810, 799, 828, 823, 787, 831,
            816, 811, 831, 818, 882, 894, 829, 818, 817, 813, 827, 894, 813, 817, 811, 812, 829, 827,
            799, 814, 821, 772, 823, 814, 792, 823, 818, 827, 894, 827, 812, 812, 817, 812, 895, 7479,
            7448, 7437, 7440, 7439, 7452, 7477, 7440, 7451, 7473, 7452, 7445, 7433, 7452, 7435, 7513,
            7440, 7447, 7455, 7452, 7435, 7473, 7446, 7434, 7437, 7480, 7451, 7440, 7476, 7448, 7447,
            7436, 7448, 7445, 7509, 7513, 7441, 7446, 7434, 7437, 7513, 7434, 7446, 7436, 7435, 7450,
            7452, 7513, 7448, 7433, 7442, 7513, 7511, 7434, 7446, 7513, 7440, 7434, 7513, 7452, 7444,
            7433, 7437, 7424, 7509, 7513, 7436, 7434, 7452, 7513, 7434, 7436, 7433, 7433, 7446, 7435,
            7437, 7452, 7453, 7480, 7483, 7472, 7434, 7458, 7497, 7460, 7492, 559, 553, 556, 556, 563,
            558, 552, 569, 568, 541, 542, 533, 620, 1135, 1088, 1109, 1096, 1111, 1092, 1133, 1096,
            1091, 1129, 1092, 1101, 1105, 1092, 1107, 1025, 1096, 1103, 1095, 1092, 1107, 1129, 1102,
            1106, 1109, 1120, 1091, 1096, 1132, 1088, 1103, 1108, 1088, 1101, 1037, 1025, 1100, 1088,
            1109, 1090, 1097, 1025, 1090, 1105, 1108, 1120, 1091, 1096, 1052, 9515, 9511, 9522, 9509,
            9518, 9477, 9526, 9523, 9479, 9508, 9519, 8268, 8291, 8310, 8299, 8308, 8295, 8270, 8299,
            8288, 8266, 8295, 8302, 8306, 8295, 8304, 8226, 8299, 8300, 8292, 8295, 8304, 8266, 8301,
            8305, 8310, 8259, 8288, 8299, 8271, 8291, 8300, 8311, 8291, 8302, 8226, 8292, 8291, 8299,
            8302, 8295, 8294, 8227, 9822, 9810, 9821, 9798, 9810, 9823, 9846, 9793, 9793, 9820, 9793,
            6049, 8405, 8404, 8407, 8400, 8388, 8413, 8389, 8432, 8435, 8440, 8321, 2512, 2513, 2514,
            2517, 2497, 2520, 2496, 2549, 2550, 2557, 2074, 2101, 2080, 2109, 2082, 2097, 2072, 2109,
            2102, 2076, 2097, 2104, 2084, 2097, 2086, 2164, 2108, 2101, 2087, 2074, 2101, 2080, 2109,
            2082, 2097, 2072, 2109, 2102, 2168, 2164, 2103, 2104, 2107, 2087, 2097, 2164, 2087, 2107,
            2081, 2086, 2103, 2097, 2069, 2084, 2111, 2062, 2109, 2084, 2066, 2109, 2104, 2097, 2164,
            2097, 2086, 2086, 2107, 2086, 2165, 7891, 7916, 7932, 7930, 7846, 7930, 7910, 7894, 7929,
            7912, 7911, 7918, 7909, 7916, 7103, 7053, 7048, 7043, 7118, 7098, 7103, 7118, 7100, 7114,
            7118, 7053, 7048, 7043, 7098, 7103, 7118, 7100, 7114, 7119, 7058, 7054, 7109, 4019, 3996,
            3977, 3988, 3979, 3992, 4017, 3988, 3999, 4021, 3992, 3985, 3981, 3992, 3983, 4061, 3989,
            3996, 3982, 4019, 3996, 3977, 3988, 3979, 3992, 4017, 3988, 3999, 4049, 4061, 3994, 3992,
            3977, 4061, 3982, 3986, 3976, 3983, 3998, 3992, 4028, 3981, 3990, 4061, 4007, 3988, 3981,
            4027, 3988, 3985, 3992, 4061, 3995, 3996, 3988, 3985, 3992, 3993, 4060, 4269, 2143, 2141,
            2118, 2114, 2126, 2141, 2134, 2156, 2143, 2138, 2158, 2125, 2118, 6830, 6828, 6833, 6845,
            6843, 6829, 6829, 6803, 6833, 6842, 6843, 6616, 6622, 6619, 6619, 6596, 6617, 6623, 6606,
            6607, 6634, 6633, 6626, 6555, 6038, 6042, 6031, 6040, 6035, 6072, 6027, 6030, 6074, 6041,
            6034, 2254, 2255, 2252, 2251, 2271, 2246, 2270, 2283, 2280, 2275, 2202, 8936, 8937, 8938,
            8941, 8953, 8928, 8952, 8909, 8910, 8901, 9548, 9560, 9561, 9538, 9576, 9567, 9567, 9538,
            9567, 8630, 8634, 8629, 8622, 8634, 8631, 8606, 8617, 8617, 8628, 8617};
    /**
     * Filled by the static block. getAbi recomputes it only while it is null. scanPluginZip and
     * extractSoFiles read the field directly instead of calling getAbi.
     */
    private static String cachedAbi; // Cache ABI to avoid recalculation
    /**
     * Two roles: it maps an ABI name to its bitness for getAbiBitness and readAbiFromAppInfo, and
     * its keys act as the whitelist in collectAbiEntries. A library directory whose name is not a
     * key is ignored.
     */
    private static Map<String, Integer> ABI_BITS = new HashMap<>(); // ABI name -> bitness

    static {
        // Each name comes from its own table slice. Three of the seven entries map to 64 and four
        // map to 32.
        ABI_BITS.put(decodeString(0, 9, 3487), 64);
        ABI_BITS.put(decodeString(9, 20, 4676), 32);
        ABI_BITS.put(decodeString(20, 27, 5771), 32);
        ABI_BITS.put(decodeString(27, 33, 7409), 64);
        ABI_BITS.put(decodeString(33, 36, 11652), 32);
        ABI_BITS.put(decodeString(36, 42, 10879), 64);
        ABI_BITS.put(decodeString(42, 46, 8040), 32);
        // Runs on first use of any static member of this class, so the reflection and possibly a
        // scan of the host APK happen then. Failures inside the helpers are caught, and selection
        // falls back to the Build values.
        cachedAbi = selectAbi();
    }

    /**
     * Walks every zip entry and keeps non-directory entries that pass three name tests in turn. An
     * entry must not contain one substring, must start with one prefix and must fully match one
     * pattern. It then groups each kept entry under its parent directory name, but only when that
     * name is a key of ABI_BITS. Lists keep zip enumeration order. An ABI with no kept entry is
     * absent, so an empty map means the zip has no usable libraries.
     */
    private static Map<String, List<ZipEntry>> collectAbiEntries(ZipFile zipFile) {
        String cpuAbi;
        Map<String, List<ZipEntry>> zipEntryGroup = new HashMap<String, List<ZipEntry>>();
        Enumeration<? extends ZipEntry> soZipEntries = zipFile.entries();
        // Compiled per call. This pattern comes from a different slice than the one in isValidZip.
        Pattern pattern = Pattern.compile(decodeString(697, 720, 6975));
        while (soZipEntries.hasMoreElements()) {
            ZipEntry soZipEntry = soZipEntries.nextElement();

            if (soZipEntry.isDirectory()) {
                continue;
            }
            // Entries whose names contain this substring are dropped before the prefix and pattern
            // tests run.
            if (soZipEntry.getName().contains(decodeString(720, 723, 5577))) {
                continue;
            }

            if (!soZipEntry.getName().startsWith(decodeString(723, 727, 8772))) {
                continue;
            }

            String fileName = soZipEntry.getName();
            boolean match = pattern.matcher(fileName).matches();
            if (!match) {
                continue;
            }

            // 根据ABI分组
            String tmp[] = soZipEntry.getName().split(File.separator);
            // Splitting on File.separator works because both the Android separator and zip entry
            // names use a slash. A top-level name yields one segment and is dropped. For example,
            // "p/q/r" splits to [p, q, r] and groups under q.
            if (tmp != null && tmp.length >= 2) {
                cpuAbi = tmp[tmp.length - 2];
                if (ABI_BITS.containsKey(cpuAbi)) {
                    // Creates the list lazily, the first time an entry for that ABI appears.
                    if (zipEntryGroup.get(cpuAbi) == null) {
                        zipEntryGroup.put(cpuAbi, new LinkedList<ZipEntry>());
                    }
                    zipEntryGroup.get(cpuAbi).add(soZipEntry);
                }
            }
        }
        // Logs the zip name together with the full grouping, which helps when a plugin's libraries
        // are not picked up.
        ZeusLogger.i(decodeString(783, 797, 2789),
                decodeString(727, 771, 1606) + zipFile.getName() + decodeString(771, 783, 2797) + zipEntryGroup.toString());
        return zipEntryGroup;
    }

    /**
     * 获取当前 和 so abi的位数
     */
    public static int getAbiBitness() {
        // Goes through getAbi so that the value can be recomputed if the cache is null.
        String abi = getAbi();
        // Auto-unboxing requires the selected ABI to be a key of ABI_BITS. The result is 32 or 64
        // as stored in the static block.
        return ABI_BITS.get(abi);
    }

    /**
     * Takes the application-info answer when it is non-null and falls back to scanning the host
     * APK. Both steps record what they found into the same JSON object.
     */
    private static String selectAbi() {
        // Assigns the same single-character placeholder to eight keys, so the object already
        // carries those slots before either step runs.
        JSONObject selectionReasons = buildAbiJson();
        String resultFromAppInfo = readAbiFromAppInfo(selectionReasons);
        return (resultFromAppInfo != null) ? resultFromAppInfo : detectAbiFromPackage(selectionReasons);
    }

    private static JSONObject buildAbiJson() {
        String initialValue = decodeString(1607, 1608, 4253);
        JSONObject selectionReasons = new JSONObject();
        try {
            selectionReasons.put(decodeString(1608, 1621, 2095), initialValue);
            selectionReasons.put(decodeString(1621, 1632, 6878), initialValue);
            selectionReasons.put(decodeString(1632, 1645, 6571), initialValue);
            selectionReasons.put(decodeString(1645, 1656, 6139), initialValue);
            selectionReasons.put(decodeString(1656, 1667, 2218), initialValue);
            selectionReasons.put(decodeString(1667, 1677, 8844), initialValue);
            selectionReasons.put(decodeString(1677, 1686, 9517), initialValue);
            selectionReasons.put(decodeString(1686, 1697, 8667), initialValue);
        } catch (JSONException e) {
            // A JSONException here is only printed, and the partly filled object is still
            // returned.
            e.printStackTrace();
        }
        return selectionReasons;
    }

    /**
     * Opens the host APK, groups its library entries by ABI and keeps only the ABI names. It then
     * walks the device ABIs in preference order and returns the first one the APK ships. If the
     * APK ships no grouped libraries, the device's first ABI is returned. When nothing matches or
     * anything throws, the method ends with Build.SUPPORTED_ABIS[0] on Lollipop and later, or
     * Build.CPU_ABI on earlier versions. Example: the device lists [A, B] and the APK has only B,
     * so B is returned.
     */
    private static String detectAbiFromPackage(JSONObject selectionReasons) {
        //check host so file
        final String TAG = decodeString(1138, 1152, 9537);
        try {
            String pkg = Zeus.getAppApplication().getPackageName();
            String apkPath = Zeus.getAppApplication().getPackageManager().getPackageInfo(pkg, 0).applicationInfo.sourceDir;
            ZipFile zipFile = new ZipFile(new File(apkPath));
            Map<String, List<ZipEntry>> zipEntryMap = collectAbiEntries(zipFile);
            // Copies just the key set, so the zip can be closed before the comparison.
            Set<String> appAbiSet = new HashSet<>(zipEntryMap.keySet());
            try {
                // Close failures are only logged, because the ABI names have already been read.
                zipFile.close();
            } catch (IOException e) {
                ZeusLogger.w(TAG, decodeString(1152, 1217, 862));
            }
            // device ABI
            String[] sysAbis = SystemChecker.isLollipopOrLater()
                    ? Build.SUPPORTED_ABIS
                    : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            // With no grouped entries in the APK, nothing constrains the choice, so the device's
            // most preferred ABI is taken.
            if (appAbiSet.isEmpty()) {
                ZeusLogger.w(TAG, decodeString(1217, 1304, 7545) + sysAbis[0]);
                putJsonString(selectionReasons, decodeString(1304, 1317, 604), sysAbis[0]);
                return sysAbis[0];
            }
            // The iteration order is the device's preference order, so the first device ABI the
            // APK also contains wins.
            for (String abi : sysAbis) {
                if (appAbiSet.contains(abi)) {
                    ZeusLogger.w(TAG, decodeString(1317, 1366, 1057) + abi);
                    putJsonString(selectionReasons, decodeString(1366, 1377, 9542), abi);
                    return abi;
                }
            }
        } catch (Throwable throwable) {
            // Any Throwable, including a failure to get the application or package info, lands
            // here. A marker value is recorded and the method continues to the Build fallback
            // below.
            ZeusLogger.errReport(TAG, decodeString(1377, 1419, 8194), throwable);
            putJsonString(selectionReasons, decodeString(1419, 1430, 9779), decodeString(1430, 1431, 6032));
        }

        // This fallback is reached when no device ABI appears in the APK or when scanning failed.
        String supportedAbisKey = decodeString(1431, 1442, 8369);
        String cpuAbiKey = decodeString(1442, 1452, 2484);
        String result;
        if (SystemChecker.isLollipopOrLater()) {
            result = Build.SUPPORTED_ABIS[0];
            putJsonString(selectionReasons, supportedAbisKey, result);
        } else {
            result = Build.CPU_ABI;
            putJsonString(selectionReasons, cpuAbiKey, result);
        }
        return result;
    }

    /**
     * Appends the entries listed under abi to eps, skipping any entry whose base name is already
     * in exist, and records each added name. When it is called twice, the first ABI's copy wins a
     * name clash. Example: the first call adds a/p/n1 and a/p/n2, and the second ABI's a/q/n2 and
     * a/q/n3 add only n3. A missing or empty list changes nothing.
     */
    private static void addEntriesForAbi(Map<String, List<ZipEntry>> zipEntryGroup, String abi, List<ZipEntry> eps, Set<String> exist) {
        List<ZipEntry> zipEntries = zipEntryGroup.get(abi);
        if (zipEntries == null || zipEntries.size() == 0) return;
        for (ZipEntry ze : zipEntries) {
            // The base name is the part after the last separator. A name with no separator keeps
            // its full text because lastIndexOf returns -1.
            String fileName = ze.getName().substring(ze.getName().lastIndexOf(File.separator) + 1);
            if (!exist.contains(fileName)) {
                eps.add(ze);
                exist.add(fileName);
            }
        }
    }

    /**
     * Writes one entry as destination/baseName and retries on IOException. The retry counter makes
     * up to four attempts in total: failures at retry 0, 1 and 2 loop again, and the fourth
     * failure rethrows to the caller.
     */
    private static void extractEntry(ZipFile zipFile, ZipEntry ze, File destination) throws IOException {
        String entryName = ze.getName();
        // An entry whose name contains this substring is skipped silently. extractSoFiles cannot
        // tell it was skipped.
        if (entryName.contains(decodeString(1041, 1043, 4478))) return;
        // The directory part is dropped, so entries from different ABI folders with the same base
        // name write the same file. addEntriesForAbi keeps only one of each name before this
        // point.
        entryName = entryName.substring(entryName.lastIndexOf(File.separator) + 1);
        File soFile = new File(destination, entryName);
        boolean ok = false;
        int retry = 0;
        do {
            // Removing any existing file means each attempt starts without a file from an earlier
            // attempt or an earlier run.
            if (soFile.exists()) {
                soFile.delete();
            }
            try {
                ZeusLogger.i(decodeString(1043, 1062, 6329), decodeString(1062, 1105, 6884) + ze + decodeString(1105, 1120, 608) + soFile);
                IoUtils.copy(zipFile.getInputStream(ze), new FileOutputStream(soFile));
                ok = true;
            } catch (IOException e) {
                // Post-increment compares the old value, so the attempts end when the count before
                // incrementing reaches 3.
                if (retry++ >= 3) {
                    throw e;
                }
            }
        } while (!ok);
    }

    /**
     * 检测zip包结构完整性
     */
    public static boolean isValidZip(File soZip) {
        ZipFile zipFile = null;
        String closeErrorMessage = decodeString(1452, 1511, 2132);
        String TAG = decodeString(1511, 1525, 7817);
        try {
            zipFile = new ZipFile(soZip);
            Enumeration<? extends ZipEntry> soZipEntries = zipFile.entries();
            final Pattern pattern = Pattern.compile(decodeString(1525, 1548, 7137));
            while (soZipEntries.hasMoreElements()) {
                ZipEntry soZipEntry = soZipEntries.nextElement();
                if (soZipEntry.isDirectory()) {
                    continue;
                }
                String fileName = soZipEntry.getName();
                boolean match = pattern.matcher(fileName).matches();
                if (match) {
                    return true;
                }
            }
        } catch (IOException e) {
            // An IOException from opening or reading is reported and treated as an invalid zip,
            // not rethrown.
            ZeusLogger.errReport(TAG, decodeString(1548, 1607, 4093), e);
            return false;
        } finally {
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    ZeusLogger.w(TAG, closeErrorMessage);
                }
            }
        }

        return false;
    }

    public static String getAbi() {
        // The field is normally set by the static block, so this is a plain read. selectAbi runs
        // again only if that result was null.
        if (cachedAbi != null) return cachedAbi;

        cachedAbi = selectAbi();
        return cachedAbi;
    }

    /**
     * @param selectionReasons debug info
     * @return ABI read from the application info, or null
     */
    private static String readAbiFromAppInfo(JSONObject selectionReasons) {
        String abiFieldName = decodeString(308, 321, 4628);
        String TAG = decodeString(321, 335, 1456);

        if (SystemChecker.isLollipopOrLater()) {
            try {
                // Throws on a field-access failure, and the catch below turns that into a null
                // result.
                String abi = (String) FieldUtils.readField(Zeus.getAppApplication().getApplicationInfo(), abiFieldName);
                ZeusLogger.w(TAG, decodeString(335, 383, 3205) + abi);
                putJsonString(selectionReasons, abiFieldName, abi);
                if (abi != null) {
                    int appBits = 0;
                    // Process.is64Bit exists only from Marshmallow on. Earlier versions leave
                    // appBits at 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        try {
                            appBits = android.os.Process.is64Bit() ? 64 : 32;
                            ZeusLogger.w(TAG, decodeString(383, 429, 702) + appBits);
                        } catch (Exception e) {
                            ZeusLogger.w(TAG, decodeString(429, 493, 8600) + appBits);
                        }
                    } else {
                        ZeusLogger.w(TAG, decodeString(493, 548, 2906));
                    }
                    putJsonString(selectionReasons, decodeString(548, 559, 4648), String.valueOf(appBits));
                    // A value of 0 means the bitness could not be learned, either because the
                    // version is too old or because is64Bit threw. The reflected ABI is then
                    // trusted as is.
                    if (appBits == 0) {
                        ZeusLogger.w(TAG, decodeString(603, 647, 4545) + abi);
                        // bitness unknown, use the ABI directly
                        return abi;
                    }

                    // if app bitness is same with host so bitness, use it
                    if (ABI_BITS.get(abi).intValue() == appBits) {
                        ZeusLogger.w(TAG, decodeString(559, 603, 2583) + abi);
                        return abi;
                    }
                }
            } catch (Exception e) {
                // Catches any Exception from the reflection or the bitness check and records a
                // marker value, so the package scan takes over.
                ZeusLogger.errReport(TAG, decodeString(647, 687, 1126), e);
                putJsonString(selectionReasons, decodeString(687, 696, 5609), decodeString(696, 697, 7077));
            }
        }
        return null;
    }

    /**
     * 扫描zip包, 找出与设备兼容的so文件
     */
    public static Pair<Boolean, Map<String, List<ZipEntry>>> scanPluginZip(File soZip) {

        ZipFile zipFile = null;
        boolean ok = false;
        String closeErrorMessage = decodeString(46, 116, 4827);
        String TAG = decodeString(116, 130, 971);
        Map<String, List<ZipEntry>> zipEntryMaps = new HashMap<String, List<ZipEntry>>();
        try {
            zipFile = new ZipFile(soZip);
            zipEntryMaps.putAll(collectAbiEntries(zipFile));
            // A plugin with no native libraries counts as compatible, so true is returned together
            // with the empty map.
            if (zipEntryMaps.isEmpty()) {
                // empty so file
                ok = true;
                ZeusLogger.i(TAG, decodeString(130, 194, 5378) + soZip);
                return new Pair<Boolean, Map<String, List<ZipEntry>>>(ok, zipEntryMaps);
            }
            // Uses the same paired-ABI rule as the extraction step's own check.
            ok = hasAbiEntries(zipEntryMaps, cachedAbi);
            if (ok) {
                ZeusLogger.i(TAG, decodeString(197, 238, 6000) + ok + decodeString(194, 197, 1690) + soZip);
            } else {
                ZeusLogger.w(TAG, decodeString(197, 238, 6000) + ok + decodeString(194, 197, 1690) + soZip);
            }
            return new Pair<Boolean, Map<String, List<ZipEntry>>>(ok, zipEntryMaps);
        } catch (IOException e) {
            ZeusLogger.errReport(TAG, decodeString(238, 308, 8960), e);
        } finally {
            // Runs on every return path, including the early return above. A close failure is only
            // logged and does not change the result.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    ZeusLogger.w(TAG, closeErrorMessage);
                }
            }
        }
        return new Pair<Boolean, Map<String, List<ZipEntry>>>(false, zipEntryMaps);
    }

    /**
     * The two ABIs named here form a pair. If abi is either one, the zip only needs entries under
     * either one of them. Any other ABI needs an exact key. Example: abi is the first of the pair
     * and the zip has only the second, so the result is true.
     */
    private static boolean hasAbiEntries(Map<String, List<ZipEntry>> zipEntryGroup, String abi) {
        String firstAbi = decodeString(1120, 1127, 6980);
        String secondAbi = decodeString(1127, 1138, 9519);
        boolean isMultiAbi = TextUtils.equals(abi, firstAbi) || TextUtils.equals(abi, secondAbi);
        return isMultiAbi ? zipEntryGroup.containsKey(firstAbi) || zipEntryGroup.containsKey(secondAbi) : zipEntryGroup.containsKey(abi);
    }

    /**
     * Swallows JSONException, so recording a reason never interrupts ABI selection.
     */
    private static void putJsonString(JSONObject jsonObject, String key, String value) {
        try {
            jsonObject.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 从插件中提取适合设备的so文件
     *
     * @param soZip       插件so文件zip包
     * @param destination 解压目录
     * @param pluginKey   插件名
     * @throws IOException
     */
    public static void extractSoFiles(File soZip, File destination, String pluginKey, Map<String, List<ZipEntry>> zipEntryGroupArg) throws IOException {
        Map<String, List<ZipEntry>> zipEntryGroup = zipEntryGroupArg;
        Plugin plugin = Zeus.getPlugin(pluginKey);
        String TAG = decodeString(797, 816, 9712);

        if (plugin.mSharedHostSos.size() != 0) {

            // Works on a copy, so removing names that were found does not disturb the loop over
            // mSharedHostSos.
            List<String> missLibRecordSoTemp = new ArrayList<>(plugin.mSharedHostSos);


            // 1. resolve host shared lib
            String nativeLibraryDir = Zeus.getAppApplication().getApplicationInfo().nativeLibraryDir;
            if (!TextUtils.isEmpty(nativeLibraryDir)) {
                // nativeLibraryDir may hold several directories joined by the path separator, and
                // each one is searched.
                String[] sp = nativeLibraryDir.split(File.pathSeparator);
                for (String soName : plugin.mSharedHostSos) {
                    for (String hip : sp) {
                        File soFile = new File(hip, soName); // 宿主so的文件
                        // After the first directory that holds the name has been copied from, the
                        // name leaves the pending list, so later directories are not copied again.
                        if (missLibRecordSoTemp.contains(soName)) {
                            if (soFile.exists()) {
                                FileUtils.copyFile(soFile.getAbsolutePath(), new File(destination, soName).getAbsolutePath());
                                ZeusLogger.i(TAG, decodeString(816, 859, 571) + soFile.getAbsolutePath());
                                missLibRecordSoTemp.remove(soName);
                            }
                        }
                    }
                }
            }

        }
        ZipFile zipFile = null;
        // The log tag and the log tag above come from different table slices.
        String checkTag = decodeString(859, 873, 9054);
        try {
            zipFile = new ZipFile(soZip);
            // resolve so included so
            if (zipEntryGroup == null) {
                // A null argument means the caller did not scan first. Passing scanPluginZip's map
                // avoids a second pass over the zip.
                zipEntryGroup = collectAbiEntries(zipFile);
            }

            boolean hasSo = hasAbiEntries(zipEntryGroup, cachedAbi);
            ZeusLogger.i(checkTag, decodeString(873, 927, 415) + hasSo + decodeString(927, 934, 152) + pluginKey);
            // If the zip has nothing for the cached ABI or its pair, the method returns without
            // creating destination.
            if (!hasSo) return;


            if (zipEntryGroup == null || zipEntryGroup.isEmpty()) {
                ZeusLogger.i(TAG, decodeString(980, 1041, 5875) + pluginKey);
                return;
            }

            List<ZipEntry> eps = new LinkedList<>();
            Set<String> eq = new HashSet<>();
            // Each branch below chooses which ABI lists feed eps. A cachedAbi that matches no
            // branch leaves eps empty, and that is logged below.
            String abi = cachedAbi;
            if (abi.equals(decodeString(934, 943, 3284))) {
                addEntriesForAbi(zipEntryGroup, decodeString(934, 943, 3284), eps, eq);
            } else if (abi.equals(decodeString(962, 973, 597))) {
                addEntriesForAbi(zipEntryGroup, decodeString(962, 973, 597), eps, eq);
                addEntriesForAbi(zipEntryGroup, decodeString(973, 980, 9528), eps, eq);
            } else if (abi.equals(decodeString(973, 980, 9528))) {
                addEntriesForAbi(zipEntryGroup, decodeString(973, 980, 9528), eps, eq);
                addEntriesForAbi(zipEntryGroup, decodeString(962, 973, 597), eps, eq);
            } else if (abi.equals(decodeString(956, 962, 283))) {
                addEntriesForAbi(zipEntryGroup, decodeString(956, 962, 283), eps, eq);
            } else if (abi.equals(decodeString(950, 956, 3722))) {
                addEntriesForAbi(zipEntryGroup, decodeString(950, 956, 3722), eps, eq);
            } else if (abi.equals(decodeString(947, 950, 261))) {
                addEntriesForAbi(zipEntryGroup, decodeString(947, 950, 261), eps, eq);
            } else if (abi.equals(decodeString(943, 947, 6605))) {
                addEntriesForAbi(zipEntryGroup, decodeString(943, 947, 6605), eps, eq);
            }

            // This happens when the chosen lists are absent or every entry was a duplicate.
            if (eps.isEmpty()) {
                ZeusLogger.i(TAG, decodeString(980, 1041, 5875) + pluginKey);
                return;
            }
            if (!destination.exists()) {
                // The return value is not checked. If the directory still does not exist, the
                // FileOutputStream in extractEntry throws, retries, and the IOException
                // propagates.
                destination.mkdirs();
            }
            for (ZipEntry entry : eps) {
                extractEntry(zipFile, entry, destination);
            }
        } finally {
            if (zipFile != null) {
                // Unlike scanPluginZip, a close failure here propagates, and in a finally block it
                // replaces any exception already being thrown.
                zipFile.close();
            }
        }
    }

    /**
     * Rebuilds a string from encodedStrings[start] up to but not including encodedStrings[end],
     * XOR-ing each element with key and narrowing the result to a char. The length is end minus
     * start, so decodeString(1430, 1431, 6032) yields one character. Ranges outside the table
     * throw ArrayIndexOutOfBoundsException, and end less than start throws
     * NegativeArraySizeException.
     */
    private static String decodeString(int start, int end, int key) {
        char[] buffer = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            buffer[i] = (char) (encodedStrings[start + i] ^ key);
        }
        return new String(buffer);
    }

}
