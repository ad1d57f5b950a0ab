// Stand-in for the ad SDK's permission-result reporter (not in the first commit): the result of a
// permission request made under an id goes to the callback the SDK left for that id.
package com.ss.android.downloadlib.jump;

import com.ss.android.download.api.config.PermissionCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PermissionReporter {
    private static final Map<String, PermissionCallback> CALLBACKS = new ConcurrentHashMap<>();

    public static void listen(String id, PermissionCallback callback) {
        CALLBACKS.put(id, callback);
    }

    public static void onPermissionGranted(String id) {
        PermissionCallback callback = CALLBACKS.remove(id);
        if (callback != null) {
            callback.onGranted();
        }
    }

    public static void onPermissionDenied(String id, String permission) {
        PermissionCallback callback = CALLBACKS.remove(id);
        if (callback != null) {
            callback.onDenied(permission);
        }
    }
}
