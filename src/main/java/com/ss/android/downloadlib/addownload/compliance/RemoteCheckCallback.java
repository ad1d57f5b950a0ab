/*
 * Network callback for RemoteCheckTask that stores the outcome of the compliance request in the
 * caller's one-element array. A response goes to the manager's parseResponse with the task's ids,
 * and an error sends status 2 and stores false.
 */
package com.ss.android.downloadlib.addownload.compliance;

import com.ss.android.download.api.config.NetworkCallback;

class RemoteCheckCallback implements NetworkCallback {
    final RemoteCheckTask task;

    /**
     * Shared with RemoteCheckTask.apply, which reads slot 0 after issuing the request.
     */
    final boolean[] results;

    RemoteCheckCallback(RemoteCheckTask task, boolean[] results) {
        this.task = task;
        this.results = results;
    }

    @Override
    public void onResponse(String result) {
        results[0] = task.manager.parseResponse(task.extraId, task.downloadId, result);
    }

    @Override
    public void onError(Throwable throwable) {
        EventReporter.sendStatus(2, task.downloadId);
        results[0] = false;
    }
}
