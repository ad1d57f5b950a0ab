/*
 * Lazily obtains one shared object by loading a class whose name is decoded from the table and
 * calling one of its static methods, also named by decoded text, then caches the result in a
 * static field. The first attempt runs on the caller's thread while holding the class monitor. If
 * it yields null and the caller is off the main thread, a second static method of the same class
 * is posted to the main looper, and the caller waits on that same monitor for up to five seconds.
 * Once a non-null result is stored, every later call returns it at once; while it stays null, each
 * call tries again.
 */
package com.bytedance.pangle.runtime;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.util.MethodUtils;

public class MainThreadInvoker {
    /**
     * Cached outcome, written both by the caller's thread and by the posted runnable, and read
     * without a lock on the fast path.
     */
    private static Object result;
    /**
     * Keeps the loaded class across calls, so a retry after a null result skips Class.forName.
     */
    private static Class targetClass;
    /**
     * Character table for the static decode; each caller passes a start, an exclusive end and a
     * key, so (0, 26, 7071) yields 26 characters.
     */
    private static short[] encoded = {7166, 7153, 7163, 7149, 7152, 7158, 7163, 7089, 7166, 7151, 7151, 7089, 7134, 7164,
            7147, 7158, 7145, 7158, 7147, 7142, 7115, 7159, 7149, 7162, 7166, 7163, 8302, 8312, 8319, 8319, 8296, 8291,
            8313, 8268, 8302, 8313, 8292, 8315, 8292, 8313, 8308, 8281, 8293, 8319, 8296, 8300, 8297, 4300, 4339, 4323,
            4325, 4297, 4326, 4343, 4344, 4337, 4346, 4339, 8976, 9010, 8997, 9016, 8999, 9016, 8997, 9000, 8965, 9017,
            8995, 9012, 9008, 9013, 8985, 9012, 9021, 8993, 9012, 8995, 9073, 9010, 8996, 8995, 8995, 9012, 9023, 8997,
            8976, 9010, 8997, 9016, 8999, 9016, 8997, 9000, 8965, 9017, 8995, 9012, 9008, 9013, 9073, 9016, 9023, 8997,
            9012, 8995, 8995, 8996, 8993, 8997, 9012, 9013, 8980, 9001, 9010, 9012, 8993, 8997, 9016, 9022, 9023, 9073,
            9015, 9008, 9016, 9021, 9012, 9013, 9087, 8876, 8851, 8835, 8837, 8873, 8838, 8855, 8856, 8849, 8858, 8851,
            8880, 8850, 8837, 8856, 8839, 8856, 8837, 8840, 8869, 8857, 8835, 8852, 8848, 8853, 8889, 8852, 8861, 8833,
            8852, 8835, 8913, 8850, 8836, 8835, 8835, 8852, 8863, 8837, 8880, 8850, 8837, 8856, 8839, 8856, 8837, 8840,
            8869, 8857, 8835, 8852, 8848, 8853, 8913, 8855, 8848, 8856, 8861, 8852, 8853, 8927};

    /**
     * 获取实例；非主线程获取失败时转到主线程获取，最多等待 5 秒
     */
    public static final Object obtainInstance() {
        // Unlocked first check; the same test is repeated after taking the class monitor because
        // another caller may have filled the cache while this one waited.
        if (result == null) {
            try {
                synchronized (MainThreadInvoker.class) {
                    if (result == null) {
                        // 懒加载一下，仅仅发生同步调用的时候才会加载，否则和不使用这个类无关，不会加载也不会链接
                        if (targetClass == null) {
                            targetClass = Class.forName(decode(0, 26, 7071));
                        }
                        result = MethodUtils.invokeStaticMethod(targetClass, decode(26, 47, 8205));
                    }
                    // On the main thread a null result is returned at once, because posting to the
                    // main looper and then blocking it would stall the very thread that must run
                    // the runnable.
                    if (result == null && Looper.myLooper() != Looper.getMainLooper()) {
                        // This is the monitor the caller already holds, so the runnable cannot
                        // reach notify until the caller releases it inside wait, which keeps the
                        // wake-up from being lost.
                        final Object lock = MainThreadInvoker.class;
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            private final short[] encoded = {-19847, -19857, -19864, -19864, -19841, -19852, -19858,
                                    -19877, -19847, -19858, -19853, -19860, -19853, -19858, -19869, -19890, -19854,
                                    -19864, -19841, -19845, -19842, -26196, -26221, -26237, -26235, -26199, -26234,
                                    -26217, -26216, -26223, -26214, -26221, -24478, -24512, -24489, -24502, -24491,
                                    -24502, -24489, -24486, -24457, -24501, -24495, -24506, -24510, -24505, -24469,
                                    -24506, -24497, -24493, -24506, -24495, -24573, -24498, -24510, -24502, -24499,
                                    -24573, -24497, -24500, -24500, -24493, -24506, -24495, -24573, -24502, -24499,
                                    -24491, -24500, -24504, -24506, -24573, -24512, -24490, -24495, -24495, -24506,
                                    -24499, -24489, -24478, -24512, -24489, -24502, -24491, -24502, -24489, -24486,
                                    -24457, -24501, -24495, -24506, -24510, -24505, -24573, -24507, -24510, -24502,
                                    -24497, -24506, -24505, -24563};

                            @Override
                            public final void run() {
                                try {
                                    // Inside the runnable, decode resolves to the runnable's own
                                    // method and table, not the outer static one.
                                    result = MethodUtils.invokeStaticMethod(targetClass, decode(0, 21, -19942));
                                } catch (Exception e) {
                                    ZeusLogger.errReport(decode(21, 32, -26122), decode(32, 101, -24541), e);
                                } finally {
                                    synchronized (lock) {
                                        lock.notify();
                                    }
                                }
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
                        // The runnable may already have stored a result before this check; only a
                        // still-null result makes the caller block.
                        if (result == null) {
                            synchronized (lock) {
                                try {
                                    // Waits at most 5000 ms; on timeout the method continues and
                                    // returns whatever result holds, possibly null.
                                    lock.wait(5000);
                                } catch (InterruptedException e) {
                                    ZeusLogger.errReport(decode(47, 58, 4246), decode(58, 129, 9041), e);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure in loading or invoking is only logged; result stays null, so the
                // next call retries.
                ZeusLogger.errReport(decode(129, 140, 8950), decode(140, 190, 8945), e);
            }
        }
        return result;
    }

    // 解码混淆字符串
    private static String decode(int start, int end, int key) {
        // Builds a string of end minus start characters by XOR-ing each table entry in [start,
        // end) with the key; the range must lie inside the table.
        char[] chars = new char[end - start];
        for (int i = 0; i < end - start; i++) {
            chars[i] = (char) (encoded[start + i] ^ key);
        }
        return new String(chars);
    }
}
