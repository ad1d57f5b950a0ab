package com.ss.android.socialbase.appdownloader.environment;

import android.os.Build;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.PackageVersionLookup;
import com.ss.android.socialbase.appdownloader.device.DeviceInfo;
import com.ss.android.socialbase.downloader.constants.DownloadConstants;
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;
import com.ss.android.socialbase.downloader.setting.DownloadSetting;
import com.ss.android.socialbase.downloader.utils.DownloadUtils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;

public class RomUtils {

  private static String romType;
  private static String romVersion;
  private static Boolean cachedFlag;
  private static String systemVersion;
  public static String brand;
  private static String versionPropKey = "";
  public static String versionName;
  public static String oppoPropKey = "";

  public static String getManufacturer() {
    String manufacturer = Build.MANUFACTURER;
    return manufacturer == null ? "" : manufacturer.trim();
  }

  public static boolean isTargetBrand() {
    final String brand = Build.BRAND;
    boolean targetFound = !TextUtils.isEmpty(brand) && brand.toLowerCase().startsWith(decrypt(0, 5, 6480));
    if (!targetFound) {
      final String manufacturer = Build.MANUFACTURER;
      targetFound = !TextUtils.isEmpty(manufacturer) && manufacturer.toLowerCase().startsWith(decrypt(0, 5, 6480));
    }

    return targetFound;
  }

  public static String getRomVersion() {
    if (romVersion == null) {
      matchesRom("");
    }

    return romVersion;
  }

  public static boolean isOppo() {
    return matchesRom(decrypt(5, 9, 559)) || matchesRom(decrypt(9, 16, 2157));
  }

  public static boolean isRomTypeA() {
    loadSystemVersion();
    return decrypt(434, 437, 7592).equals(systemVersion);
  }

  public static boolean isOppoBrand() {
    initOppoConstants();
    return matchesRom(brand);
  }

  public static boolean isRomTypeB() {
    return matchesRom(decrypt(469, 473, 2244));
  }

  private static void loadSystemVersion() {
    if (systemVersion == null) {
      try {
        systemVersion = getSystemProperty(decrypt(473, 496, 6222));
      } catch (Exception e) {
        e.printStackTrace();
      }

      systemVersion = systemVersion == null ? "" : systemVersion;
    }
  }

  public static boolean isRomTypeC() {
    loadSystemVersion();
    return decrypt(496, 499, 5458).equals(systemVersion);
  }

  public static boolean isRomTypeD() {
    return matchesRom(decrypt(499, 504, 3924));
  }

  public static boolean isRomTypeE() {
    return matchesRom(decrypt(512, 519, 2960));
  }

  public static String getDisplayId() {
    final String displayId = Build.DISPLAY;
    return displayId == null ? "" : displayId.trim();
  }

  public static String getVersionName() {
    if (versionName == null) {
      matchesRom("");
    }

    return versionName;
  }

  private static void initOppoConstants() {
    if (TextUtils.isEmpty(brand)) {
      DownloadComponentManager.ensureOPPO();
      brand = DownloadConstants.UPPER_OPPO;
      versionPropKey = decrypt(519, 536, 2110) + DownloadConstants.LOWER_OPPO + decrypt(536, 539, 8545);
      oppoPropKey = decrypt(539, 543, 4776) + DownloadConstants.LOWER_OPPO + decrypt(543, 550, 87);
    }
  }

  public static String getRomType() {
    if (romType == null) {
      matchesRom("");
    }

    return romType;
  }

  public static boolean isRomTypeF() {
    loadSystemVersion();
    return decrypt(550, 553, 2094).equals(systemVersion);
  }

  public static boolean isCachedFlag() {
    if (cachedFlag == null) {
      cachedFlag = DeviceInfo.deviceInfo.equals(decrypt(553, 560, 3417));
    }

    return cachedFlag;
  }

  public static boolean isRomTypeG() {
    return matchesRom(decrypt(590, 594, 4600));
  }

  public static boolean isRomTypeH() {
    return matchesRom(decrypt(594, 601, 4611));
  }

  // Detects the ROM once, caches type, version and package name, then compares the cached type.
  public static boolean matchesRom(String romType) {
    initOppoConstants();

    if (RomUtils.romType != null) {
      return RomUtils.romType.equals(romType);
    }

    done: {
      fallback: {
        romVersion = getSystemProperty(decrypt(16, 39, 2784));
        if (!TextUtils.isEmpty(romVersion)) {
          RomUtils.romType = decrypt(39, 43, 2569);
          versionName = decrypt(43, 60, 3085);
          systemVersion = romVersion;
        } else {
          romVersion = getSystemProperty(decrypt(60, 81, 2866));
          if (!TextUtils.isEmpty(romVersion)) {
            RomUtils.romType = isTargetBrand() ? decrypt(81, 88, 3048) : decrypt(88, 92, 6619);
            versionName = decrypt(92, 112, 166);
          } else {
            romVersion = getSystemProperty(versionPropKey);
            if (!TextUtils.isEmpty(romVersion)) {
              RomUtils.romType = RomUtils.brand;
              if (PackageVersionLookup.getVersionCode(oppoPropKey) > -1) {
                versionName = oppoPropKey;
              } else {
                versionName = decrypt(112, 129, 5329);
              }
            } else {
              romVersion = getSystemProperty(decrypt(129, 147, 2678));
              if (!TextUtils.isEmpty(romVersion)) {
                RomUtils.romType = decrypt(147, 151, 206);
                versionName = decrypt(151, 167, 4547);
              } else {
                romVersion = getSystemProperty(decrypt(167, 187, 4912));
                if (!TextUtils.isEmpty(romVersion)) {
                  RomUtils.romType = decrypt(187, 196, 8245);
                  versionName = decrypt(196, 220, 601);
                } else {
                  romVersion = getSystemProperty(decrypt(220, 236, 7093));
                  if (!TextUtils.isEmpty(romVersion)) {
                    RomUtils.romType = decrypt(236, 242, 8819);
                    versionName = decrypt(242, 264, 2206);
                  } else {
                    romVersion = getSystemProperty(decrypt(264, 285, 6249));
                    if (!TextUtils.isEmpty(romVersion)) {
                      RomUtils.romType = decrypt(285, 291, 4441);
                      versionName = decrypt(291, 315, 3034);
                    } else if (getManufacturer().toUpperCase().contains(decrypt(315, 322, 1309))) {
                      RomUtils.romType = decrypt(315, 322, 1309);
                      versionName = decrypt(322, 353, 808);
                    } else if (getManufacturer().toUpperCase().contains(decrypt(353, 356, 365))) {
                      RomUtils.romType = decrypt(353, 356, 365);
                      versionName = decrypt(356, 370, 1043);
                    } else if (getManufacturer().toUpperCase().contains(decrypt(370, 375, 2849))) {
                      RomUtils.romType = decrypt(370, 375, 2849);
                      versionName = decrypt(375, 392, 4722);
                    } else if (getDisplayId().toUpperCase().contains(decrypt(392, 397, 9529))) {
                      RomUtils.romType = decrypt(392, 397, 9529);
                      versionName = decrypt(397, 413, 8036);
                      romVersion = getDisplayId();
                    } else {
                      if (!getManufacturer().toUpperCase().contains(decrypt(413, 420, 8881))) {
                        break fallback;
                      }

                      RomUtils.romType = decrypt(413, 420, 8881);
                      romVersion = getSystemProperty(decrypt(420, 434, 3852));
                      if (PackageVersionLookup.getVersionCode(oppoPropKey) > -1) {
                        versionName = oppoPropKey;
                        break done;
                      }

                      versionName = decrypt(112, 129, 5329);
                    }
                  }
                }
              }
            }
          }
        }

        return RomUtils.romType.equals(romType);
      }

      RomUtils.romType = getManufacturer().toUpperCase();
      versionName = "";
      romVersion = "";
    }

    return RomUtils.romType.equals(romType);
  }

  public static String getSystemProperty(String propName) {
    String value;
    if (DownloadSetting.getGlobalSettings().optBoolean(decrypt(437, 469, 3941), true)) {
      try {
        value = getPropertyReflect(propName);
      } catch (Throwable throwable) {
        throwable.printStackTrace();
        value = execGetProp(propName);
      }
    } else {
      value = execGetProp(propName);
    }

    return value;
  }

  public static String execGetProp(String key) {
    BufferedReader reader = null;
    String ret;
    try {
      Process process = Runtime.getRuntime().exec(decrypt(504, 512, 3791) + key);
      reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
      ret = reader.readLine();
      reader.close();
    } catch (Throwable ignored) {
      DownloadUtils.safeClose(reader);
      return null;
    }

    DownloadUtils.safeClose(reader);
    return ret;
  }

  public static String getPropertyReflect(String key) throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
    Class<?> SystemProperties = Class.forName(decrypt(560, 587, 6717));
    return (String) SystemProperties.getMethod(decrypt(587, 590, 5100), String.class).invoke(null, key);
  }

  // XOR-decodes the slice [start, end) of encodedStrings.
  private static String decrypt(int start, int end, int key) {
    char[] buf = new char[end - start];
    for (int i = 0; i < end - start; i++) buf[i] = (char) (encodedStrings[start + i] ^ key);
    return new String(buf);
  }

  private static short[] encodedStrings = {6456, 6463, 6462, 6463, 6434, 618, 610, 634, 614, 2080, 2092, 2090, 2084, 2094, 2104, 2084, 2706, 2703, 2766, 2701, 2697, 2709, 2697, 2766, 2709, 2697, 2766, 2710, 2693, 2706, 2707, 2697, 2703, 2702, 2766, 2702, 2689, 2701, 2693, 2628, 2624, 2652, 2624, 3182, 3170, 3168, 3107, 3189, 3172, 3180, 3170, 3168, 3172, 3107, 3168, 3180, 3199, 3174, 3176, 3193, 2880, 2909, 2844, 2896, 2887, 2907, 2910, 2902, 2844, 2884, 2903, 2880, 2881, 2907, 2909, 2908, 2844, 2903, 2911, 2887, 2907, 2981, 2985, 2991, 2977, 2987, 3005, 2977, 6558, 6550, 6542, 6546, 197, 201, 203, 136, 206, 211, 199, 209, 195, 207, 136, 199, 214, 214, 203, 199, 212, 205, 195, 210, 5298, 5310, 5308, 5375, 5305, 5300, 5288, 5285, 5296, 5281, 5375, 5308, 5296, 5283, 5306, 5300, 5285, 2564, 2585, 2648, 2560, 2591, 2560, 2585, 2648, 2585, 2565, 2648, 2560, 2579, 2564, 2565, 2591, 2585, 2584, 152, 135, 152, 129, 4512, 4524, 4526, 4589, 4513, 4513, 4520, 4589, 4514, 4531, 4531, 4528, 4535, 4524, 4529, 4518, 4930, 4959, 4894, 4931, 4957, 4945, 4930, 4932, 4953, 4931, 4945, 4958, 4894, 4934, 4949, 4930, 4931, 4953, 4959, 4958, 8294, 8312, 8308, 8295, 8289, 8316, 8294, 8308, 8315, 570, 566, 564, 631, 554, 564, 568, 555, 557, 560, 554, 568, 567, 566, 554, 631, 568, 553, 553, 554, 557, 566, 555, 572, 7111, 7130, 7067, 7122, 7131, 7067, 7110, 7107, 7067, 7107, 7120, 7111, 7110, 7132, 7130, 7131, 8738, 8762, 8764, 8765, 8758, 8758, 2301, 2289, 2291, 2224, 2297, 2295, 2289, 2288, 2299, 2299, 2224, 2303, 2289, 2284, 2303, 2224, 2291, 2303, 2284, 2293, 2299, 2282, 6171, 6150, 6215, 6149, 6156, 6151, 6150, 6175, 6150, 6215, 6149, 6175, 6169, 6215, 6175, 6156, 6171, 6170, 6144, 6150, 6151, 4373, 4380, 4375, 4374, 4367, 4374, 3001, 2997, 2999, 3060, 2998, 3007, 2996, 2997, 2988, 2997, 3060, 2998, 3007, 2997, 2985, 3060, 3003, 2986, 2986, 2985, 2990, 2997, 2984, 3007, 1358, 1372, 1360, 1358, 1352, 1363, 1370, 843, 839, 837, 774, 859, 845, 843, 774, 841, 838, 844, 858, 839, 833, 844, 774, 841, 856, 856, 774, 859, 841, 837, 859, 861, 838, 847, 841, 856, 856, 859, 311, 313, 296, 1129, 1127, 1142, 1085, 1136, 1148, 1150, 1085, 1150, 1138, 1121, 1144, 1142, 1127, 2927, 2932, 2915, 2920, 2912, 4625, 4636, 4700, 4636, 4615, 4624, 4635, 4627, 4700, 4636, 4631, 4637, 4609, 4614, 4637, 4608, 4631, 9599, 9589, 9568, 9588, 9596, 7943, 7947, 7945, 8010, 7945, 7937, 7949, 7966, 7953, 8010, 7945, 7959, 7952, 7947, 7958, 7937, 8958, 8959, 8948, 8929, 8957, 8932, 8930, 3966, 3939, 3874, 3966, 3939, 3937, 3874, 3962, 3945, 3966, 3967, 3941, 3939, 3938, 7678, 7577, 7577, 3840, 3851, 3844, 3847, 3849, 3840, 3898, 3863, 3840, 3843, 3849, 3840, 3846, 3857, 3898, 3862, 3868, 3862, 3857, 3840, 3848, 3898, 3861, 3863, 3850, 3861, 3840, 3863, 3857, 3852, 3840, 3862, 2194, 2189, 2194, 2187, 6204, 6177, 6240, 6179, 6183, 6203, 6183, 6240, 6203, 6183, 6240, 6200, 6187, 6204, 6205, 6183, 6177, 6176, 6240, 6176, 6191, 6179, 6187, 5380, 5475, 5472, 3858, 3864, 3853, 3865, 3857, 3752, 3754, 3771, 3775, 3773, 3744, 3775, 3823, 3037, 3025, 3031, 3033, 3027, 3013, 3033, 2124, 2129, 2064, 2140, 2123, 2135, 2130, 2138, 2064, 2120, 2139, 2124, 2125, 2135, 2129, 2128, 2064, 8467, 8462, 8460, 4811, 4807, 4805, 4742, 121, 58, 54, 37, 60, 50, 35, 2168, 2079, 2078, 3377, 3384, 3371, 3380, 3382, 3383, 3360, 6748, 6739, 6745, 6735, 6738, 6740, 6745, 6675, 6738, 6734, 6675, 6766, 6724, 6734, 6729, 6744, 6736, 6765, 6735, 6738, 6733, 6744, 6735, 6729, 6740, 6744, 6734, 5003, 5001, 5016, 4533, 4529, 4525, 4529, 4688, 4674, 4686, 4688, 4694, 4685, 4676};
}
