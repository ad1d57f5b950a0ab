package com.zenvivel.umlibrary;

import android.content.Context;
import android.os.Process;

import java.util.Map;

/**
 * Stand-in for the maker's analytics wrapper (com.zenvivel.umlibrary.UMPostUtils over an
 * analytics SDK). It records and sends nothing. Kotlin callers use the static methods; callers
 * that go through INSTANCE get the same calls as instance methods.
 */
public final class UMPostUtils {

    public static final Instance INSTANCE = new Instance();

    private UMPostUtils() {
    }

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context) {
    }

    public static void setDebugLog(boolean debug) {
    }

    public static void submitPolicyGrant(Context context, boolean granted) {
    }

    /** Ends the app's process, as the caller expects once the user declines the policy. */
    public static void onKillProcess(Context context) {
        Process.killProcess(Process.myPid());
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEventMap(Context context, String eventId, Map<String, String> values) {
    }

    public static void onActivityPause(Context context) {
    }

    public static void onActivityResume(Context context) {
    }

    public static void onFragmentPause(Context context, String page) {
    }

    public static void onFragmentResume(Context context, String page) {
    }

    public static final class Instance {
        private Instance() {
        }

        public void onEvent(Context context, String eventId) {
            UMPostUtils.onEvent(context, eventId);
        }

        public void onActivityPause(Context context) {
            UMPostUtils.onActivityPause(context);
        }

        public void onActivityResume(Context context) {
            UMPostUtils.onActivityResume(context);
        }

        public void onFragmentPause(Context context, String page) {
            UMPostUtils.onFragmentPause(context, page);
        }

        public void onFragmentResume(Context context, String page) {
            UMPostUtils.onFragmentResume(context, page);
        }
    }
}
