// Stand-in for the ad SDK's callback handler (not in the first commit): a handler that passes its
// messages to a callback.
package com.ss.android.downloadlib.jump;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class MainThreadHandler extends Handler {
    private final HandlerCallback callback;

    public MainThreadHandler(Looper looper, HandlerCallback callback) {
        super(looper);
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }
}
