// Stand-in for the ad SDK's dialog scheduler (not in the first commit): runs a dialog task and
// gives back its result.
package com.ss.android.downloadlib.schedule;

public class DialogScheduler {
    public static <T> T execute(Task<T> task) {
        return task.run();
    }

    public interface Task<T> {
        T run();
    }
}
