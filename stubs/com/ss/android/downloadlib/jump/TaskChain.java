// Stand-in for the ad SDK's task chain (not in the first commit): the first step runs on a worker
// thread, the steps after it on the main thread, each on the result of the one before.
package com.ss.android.downloadlib.jump;

import android.os.Handler;
import android.os.Looper;

import com.ss.android.downloadlib.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class TaskChain<A, B> {
    private final TaskCallback<Object, Object> first;
    private final Object input;
    private final List<TaskCallback<Object, Object>> next = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private TaskChain(TaskCallback<?, ?> first, Object input) {
        this.first = (TaskCallback<Object, Object>) first;
        this.input = input;
    }

    public static <A, B> TaskChain<A, B> create(TaskCallback<A, B> first, A input) {
        return new TaskChain<>(first, input);
    }

    @SuppressWarnings("unchecked")
    public <C> TaskChain<A, C> then(TaskCallback<B, C> step) {
        next.add((TaskCallback<Object, Object>) (TaskCallback<?, ?>) step);
        return (TaskChain<A, C>) (TaskChain<?, ?>) this;
    }

    public void execute() {
        TaskExecutor.getInstance().execute(() -> {
            final Object result = first.apply(input);
            new Handler(Looper.getMainLooper()).post(() -> {
                Object value = result;
                for (TaskCallback<Object, Object> step : next) {
                    value = step.apply(value);
                }
            });
        });
    }

    public interface TaskCallback<A, B> {
        B apply(A input);
    }
}
