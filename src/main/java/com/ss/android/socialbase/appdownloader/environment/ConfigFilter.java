package com.ss.android.socialbase.appdownloader.environment;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.socialbase.appdownloader.PackageVersionLookup;

import java.lang.reflect.Field;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigFilter {

  private static final HashMap<String, PackageVersionLookup.PackageVersion> entryCache = new HashMap<>();

  public static boolean matchesAnyConfig(JSONArray configs, String packageName) {
    if (configs != null && !TextUtils.isEmpty(packageName)) {
      int count = configs.length();

      for (int i = 0; i < count; ++i) {
        JSONObject config = configs.optJSONObject(i);
        if (config != null && packageName.equals(config.optString(decrypt(65, 69, 8962))) && isEnabled(config)) {
          return true;
        }
      }
    }
    return false;
  }

  public static boolean isSdkVersionSupported(JSONObject config) {
    if (config == null) {
      return true;
    }

    final int sdkVersion = Build.VERSION.SDK_INT;
    final String versionRange = config.optString(decrypt(98, 116, 2908));
    final int minSdkVersion = config.optInt(decrypt(116, 126, 5519), -1);
    boolean matches;

    if (!TextUtils.isEmpty(versionRange)) {
      matches = false;

      try {
        // Pairs of inclusive bounds: low, high, low, high, ...
        final String[] ranges = versionRange.split(decrypt(126, 130, 4451));

        for (int i = 0; i < ranges.length; i += 2) {
          int versionLow = Integer.parseInt(ranges[i]);
          int versionHigh = Integer.parseInt(ranges[i + 1]);
          if (sdkVersion >= versionLow && sdkVersion <= versionHigh) {
            matches = true;
            break;
          }
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
    } else {
      return  (minSdkVersion <= 0 || sdkVersion >= minSdkVersion);
    }

    return matches;
  }

  public static boolean isRomAllowed(JSONObject config) {
    if (config == null) {
      return true;
    }
    return EnvironmentCheck.isExempt() || (config.optInt(decrypt(130, 138, 11854)) != 1);
  }

  public static boolean isEnabled(JSONObject config) {
    if (config == null) {
      return false;
    }
    JSONArray rules = config.optJSONArray(decrypt(74, 93, 4472));
    return isSdkVersionSupported(config) && checkDeviceRules(rules) && isRomAllowed(config);
  }

  public static boolean checkDeviceRules(JSONArray deviceList) {
    if (deviceList == null) {
      return true;
    } else {
      final int count = deviceList.length();
      if (count == 0) {
        return true;
      } else {
        boolean result = false;

        for (int i = 0; i < count; ++i) {
          JSONObject item = deviceList.optJSONObject(i);
          if (item != null) {
            String priority = item.optString(decrypt(0, 13, 4548));
            JSONArray skus = item.optJSONArray(decrypt(13, 26, 6026));
            JSONArray androidIds = item.optJSONArray(decrypt(26, 39, 1583));
            String androidRange = item.optString(decrypt(39, 58, 736));

            if (TextUtils.isEmpty(priority)) {
              return false;
            }

            String[] marketVersions = priority.split(decrypt(58, 59, 3374));
            for (String marketVer : marketVersions) {
              if (decrypt(59, 65, 5242).equals(marketVer)) {
                marketVer = RomUtils.getVersionName();
              }

              PackageVersionLookup.PackageVersion entry = getCachedEntry(marketVer);
              if (entry != null) {
                result = matchesRule(skus, androidIds, androidRange, entry);
                if (!result) {
                  return false;
                }
              }
            }
          }
        }
        return result;
      }
    }
  }

  private static boolean containsIgnoreCase(JSONArray values, String target) {
    if (values != null && target != null) {
      int size = values.length();
      for (int i = 0; i < size; i++) {
        if (target.equalsIgnoreCase(values.optString(i).trim())) {
          return true;
        }
      }
    }
    return false;
  }

  private static PackageVersionLookup.PackageVersion getCachedEntry(String key) {
    if (entryCache.containsKey(key)) {
      PackageVersionLookup.PackageVersion entry = entryCache.get(key);
      return entry != null ? entry : null;
    }
    PackageVersionLookup.PackageVersion entry = PackageVersionLookup.getPackageVersion(key);
    entryCache.put(key, entry);
    return entry != null ? entry : null;
  }

  private static boolean matchesRule(JSONArray skusArray, JSONArray brandOverrideArray, String androidRange, PackageVersionLookup.PackageVersion versionInfo) {
    String sourceName = versionInfo.getVersionName();
    int sourceVersion = versionInfo.getVersionCode();
    String sourceLabel = sourceVersion + decrypt(69, 70, 6603) + sourceName;
    if (!TextUtils.isEmpty(androidRange)) {
      try {
        String[] segments = androidRange.split(decrypt(70, 74, 552));
        for (int i = 0; i < segments.length; i += 2) {
          int minVal = Integer.parseInt(segments[i]);
          int maxVal = Integer.parseInt(segments[i + 1]);
          if (sourceVersion >= minVal && sourceVersion <= maxVal) {
            return true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    } else {
      if (skusArray != null && skusArray.length() > 0) {
        if (containsIgnoreCase(skusArray, sourceLabel)) {
          return true;
        }
      } else if (brandOverrideArray != null && brandOverrideArray.length() > 0) {
        if (!containsIgnoreCase(brandOverrideArray, sourceLabel)) {
          return true;
        }
      }
    }
    return false;
  }

  public static PackageVersionLookup.PackageVersion getEntry(String pkgName) {
    if (TextUtils.isEmpty(pkgName)) {
      return null;
    }
    try {
      if (!TextUtils.isEmpty(pkgName)) {
        PackageVersionLookup.PackageVersion cached = getCachedEntry(pkgName);
        return cached != null ? cached : null;
      }
    } catch (Throwable ignored) {
    }
    return null;
  }

  public static boolean overrideContextField(JSONObject data, Context ctx, String newValue) {
    if (!TextUtils.isEmpty(newValue) && ctx != null && data != null) {
      String obfuscatedKey = data.optString(decrypt(93, 94, 2347));
      try {
        // Both field names arrive encoded in the config and are decoded with the given key.
        String contextFieldName = ParamResolver.decode(data.optString(decrypt(94, 96, 2253)), obfuscatedKey);
        String wrappedFieldName = ParamResolver.decode(data.optString(decrypt(96, 98, 7067)), obfuscatedKey);
        Field contextField = ContextWrapper.class.getDeclaredField(contextFieldName);
        contextField.setAccessible(true);
        Object wrappedInstance = contextField.get(ctx);
        Field finalField = wrappedInstance.getClass().getDeclaredField(wrappedFieldName);
        finalField.setAccessible(true);
        finalField.set(wrappedInstance, newValue);
        return true;
      } catch (Exception ignored) {
      }
    }
    return false;
  }

  // XOR-decodes the slice [start, end) of encodedStrings.
  private static String decrypt(int start, int end, int key) {
    char[] buf = new char[end - start];
    for (int i = 0; i < end - start; i++) buf[i] = (char) (encodedStrings[start + i] ^ key);
    return new String(buf);
  }

  private static short[] encodedStrings = {4532, 4517, 4519, 4527, 4517, 4515, 4513, 4507, 4522, 4517, 4521, 4513, 4535, 6140, 6127, 6136, 6137, 6115, 6117, 6116, 6101, 6123, 6118, 6118, 6117, 6141, 1625, 1610, 1629, 1628, 1606, 1600, 1601, 1648, 1613, 1603, 1600, 1612, 1604, 641, 652, 652, 655, 663, 703, 662, 645, 658, 659, 649, 655, 654, 703, 658, 641, 654, 647, 645, 3330, 5143, 5147, 5128, 5137, 5151, 5134, 9078, 9083, 9074, 9063, 6548, 627, 517, 516, 629, 4380, 4381, 4366, 4369, 4379, 4381, 4391, 4362, 4381, 4361, 4365, 4369, 4362, 4381, 4373, 4381, 4374, 4364, 4363, 2392, 2220, 2231, 7161, 7162, 2877, 2864, 2864, 2867, 2859, 2819, 2867, 2863, 2819, 2877, 2860, 2869, 2819, 2862, 2877, 2866, 2875, 2873, 5602, 5606, 5601, 5584, 5600, 5628, 5584, 5614, 5631, 5606, 4408, 4430, 4431, 4414, 11837, 11821, 11831, 11793, 11811, 11809, 11818, 11819};
}
