/*
 * Looks up resource identifiers by name through Resources.getIdentifier. Each method pairs a
 * decoded resource type with a package, which is the app's own package unless one is given. Every
 * method returns 0 when the resource is missing or the lookup throws, so callers cannot tell the
 * two cases apart.
 */
package com.ss.android.socialbase.appdownloader;

import android.content.Context;

import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager;

public class ResourceHelper {
    /**
     * Code table for the resource type names; each lookup method decodes its own slice.
     */
    private static short[] ENCODED_STRINGS = {8148, 8147, 8149, 8142, 8137, 8128, 5969, 5980, 5956, 5970, 5960, 5961,
            7951, 7961, 7946, 7964, 7946, 7945, 7943, 7950, 1561, 1556, 7760, 7767, 7770, 7759, 7750, 5393, 5405, 5406,
            5405, 5376, 3334, 3347, 3347, 3349};

    /**
     * Resolves the name in the app context's package under one decoded type. A null app context
     * throws inside the try and yields 0.
     */
    public static int findResourceId(String name) {
        try {
            return DownloadComponentManager.getAppContext().getResources().getIdentifier(name, decode(6, 12, 5949), DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup in the app's package, under a different decoded type.
     */
    public static int findResourceIdInfo(String name) {
        try {
            return DownloadComponentManager.getAppContext().getResources().getIdentifier(name, decode(20, 22, 1648), DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup in the app's package, under a third decoded type.
     */
    public static int findResourceIdByName(String name) {
        try {
            return DownloadComponentManager.getAppContext().getResources().getIdentifier(name, decode(22, 27, 7715), DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Same lookup in the app's package, under a fourth decoded type.
     */
    public static int findOtherResourceId(String name) {
        try {
            return DownloadComponentManager.getAppContext().getResources().getIdentifier(name, decode(27, 32, 5490), DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }
    
    /**
     * Delegates to findResourceIdInContext with the app context; a null context is caught there
     * and gives 0.
     */
    public static int findResourceIdInAppContext(String name) {
        return findResourceIdInContext(DownloadComponentManager.getAppContext(), name);
    }

    /**
     * Passes the app's own package name to findResourceIdInGivenPackage; the try here catches a
     * null app context before that call.
     */
    public static int findResourceIdInPackage(String name) {
        try {
            return findResourceIdInGivenPackage(name, DownloadComponentManager.getAppContext().getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Looks the name up in the given package instead of the app's own, under its own decoded type.
     */
    public static int findResourceIdWithPackage(String name, String pkg) {
        try {
            return DownloadComponentManager.getAppContext().getResources().getIdentifier(name, decode(32, 36, 3431), pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Resolves in the given context's own package, so a context from another package searches that
     * package.
     */
    public static int findResourceIdInContext(Context context, String name) {
        try {
            return context.getResources().getIdentifier(name, decode(0, 6, 8103), context.getPackageName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Also uses the caller's package, but under a different decoded type from
     * findResourceIdWithPackage.
     */
    public static int findResourceIdInGivenPackage(String name, String pkg) {
        try {
            return DownloadComponentManager.getAppContext().getResources().getIdentifier(name, decode(12, 20, 8043), pkg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    // Decodes a string from the XOR-encoded table.
    private static String decode(int start, int end, int key) {
        // Builds end - start chars by XOR of each table entry with key; bad slice bounds throw.
        char[] chars = new char[end - start];
        for (int index = 0; index < end - start; index++) {
            chars[index] = (char) (ENCODED_STRINGS[start + index] ^ key);
        }
        return new String(chars);
    }
}
