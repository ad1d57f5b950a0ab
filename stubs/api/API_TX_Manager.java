package api;

import android.content.Context;

/**
 * Stand-in for the ad SDK wrapper's manager of the second ad network (api.API_TX_Manager). There
 * is no SDK to start, so init has nothing to do.
 */
public final class API_TX_Manager {

    private static final API_TX_Manager INSTANCE = new API_TX_Manager();

    private API_TX_Manager() {
    }

    public static API_TX_Manager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
    }
}
