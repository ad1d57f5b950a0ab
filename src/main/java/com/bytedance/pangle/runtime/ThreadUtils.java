/*
 * Offers a shared cached thread pool, a lazily created main-thread Handler and a factory for
 * fixed-size pools. Threads in each pool are named with a decoded prefix plus a counter starting
 * at 1. runOnMainThread runs work inline when already on the main looper and otherwise posts it.
 */
package com.bytedance.pangle.runtime;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class ThreadUtils {
    private static Executor defaultExecutor =
        Executors.newCachedThreadPool(new ThreadFactory() {
            private final short[] encoded = {-176, -191, -178, -185, -180, -187, -243, -154, -191, -173, -172, -243};
            // getAndIncrement gives 1, 2, 3 and so on to successive threads of this pool.
            private final AtomicInteger counter = new AtomicInteger(1);

            @Override
            public final Thread newThread(Runnable runnable) {
                return new Thread(runnable, decode(0, 12, -224) + counter.getAndIncrement());
            }

            // 解码混淆字符串
            private String decode(int start, int end, int key) {
                char[] chars = new char[end - start];
                for (int i = 0; i < end - start; i++) {
                    chars[i] = (char) (encoded[start + i] ^ key);
                }
                return new String(chars);
            }
        });
    private static final Object handlerLock = new Object();
    private static Handler mainHandler = null;

    public static void execute(Runnable runnable) {
        defaultExecutor.execute(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        // Runs inline when already on the main looper; from any other thread the runnable runs
        // later, so the caller must not expect it to be done on return.
        if (getMainHandler().getLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    private static Handler getMainHandler() {
        // The lock makes concurrent first callers share one Handler.
        synchronized (handlerLock) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
            return mainHandler;
        }
    }

    public static ExecutorService createFixedThreadPool(int nThreads) {
        // Each call creates its own factory and counter, so thread names restart at 1 for every
        // new pool.
        return Executors.newFixedThreadPool(nThreads,
            new ThreadFactory() {
                private final short[] encoded = {-1859, -1876, -1885, -1878, -1887, -1880, -1824, -1916, -1885, -1858,
                        -1863, -1876, -1887, -1887, -1824};
                private final AtomicInteger counter = new AtomicInteger(1);

                @Override
                public final Thread newThread(Runnable runnable) {
                    return new Thread(runnable, decode(0, 15, -1843) + this.counter.getAndIncrement());
                }

                // 解码混淆字符串
                private String decode(int start, int end, int key) {
                    char[] chars = new char[end - start];
                    for (int i = 0; i < end - start; i++) {
                        chars[i] = (char) (encoded[start + i] ^ key);
                    }
                    return new String(chars);
                }
            });
    }
}
