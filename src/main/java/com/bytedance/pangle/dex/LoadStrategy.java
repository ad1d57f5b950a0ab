/*
 * Runs queued dex optimization in the background. scheduleDexOpt checks the global switches and
 * the current process, then on a worker thread sleeps for a configured delay and calls
 * optimizePendingDex. optimizePendingDex walks every entry in the preferences from
 * DexFileUtils.getPreferences, treating each key as a dex path and its value as an Integer
 * version. It passes each pair to a Strategy that StrategyFactory picks from the SystemChecker
 * flags. On success the entry is removed and DexOptStateManager is updated; on failure the entry
 * stays for a later pass.
 */
package com.bytedance.pangle.dex;

import android.content.SharedPreferences;
import android.os.SystemClock;

import com.bytedance.pangle.GlobalParam;
import com.bytedance.pangle.Zeus;
import com.bytedance.pangle.log.ZeusLogger;
import com.bytedance.pangle.runtime.ProcessUtils;
import com.bytedance.pangle.runtime.ThreadUtils;
import com.bytedance.pangle.util.DexOptStateManager;
import com.bytedance.pangle.util.SystemChecker;

import java.util.Map;

/**
 * Dex加载优化策略
 */
public final class LoadStrategy {

    private static short[] encodedChars;
    
    /**
     * 优化策略接口
     */
    interface Strategy {
        /**
         * A true result is what causes the caller to remove the pending entry and record the new
         * state.
         */
        boolean tryOptimize(String dexPath, int version);
    }
    
    /**
     * 策略工厂，根据系统环境选择合适的策略
     */
    private static class StrategyFactory {
        
        /**
         * The flags are checked in a fixed priority order and the first one set wins. A new
         * instance is built on every call, and the caller asks once per pending entry, so the
         * flags are re-read for each dex.
         */
        static Strategy get() {
            if (SystemChecker.useRemoteDexOptimizer()) {
                return new RemoteDexOptimizer();
            } else if (SystemChecker.useOptimizedDexLoader()) {
                return new OptimizedDexLoader();
            } else if (SystemChecker.useDirectDexLoader()) {
                return new DirectDexLoader();
            } else {
                // 默认空实现
                return new DefaultStrategy();
            }
        }
    }
    
    /**
     * 调度dex优化任务
     */
    public static void scheduleDexOpt() {
        // 如果关闭后台dex优化或不需要优化，直接返回
        if (GlobalParam.getInstance().isCloseBgDex2oat()
                || !(SystemChecker.useOptimizedDexLoader() || SystemChecker.useRemoteDexOptimizer()
                || SystemChecker.useDirectDexLoader())) {
            // Tests the same three flags as StrategyFactory; when none is set, the factory would
            // fall back to DefaultStrategy, which never succeeds, so scheduling is skipped.
            return;
        }
        
        // 只在主进程执行
        if (!ProcessUtils.isMainProcess(Zeus.getAppApplication())) {
            // Other processes return here, so only the main process ever starts the background
            // pass.
            return;
        }
        
        // 延迟执行优化任务
        ThreadUtils.execute(new Runnable() {
            @Override
            public void run() {
                // The sleep blocks only the worker thread that ThreadUtils runs this on.
                SystemClock.sleep(GlobalParam.getInstance().getDexOptDelayTime());
                optimizePendingDex();
            }
        });
    }
    
    /**
     * 优化待处理的dex文件
     */
    public static synchronized void optimizePendingDex() {
        // Being synchronized on the class means concurrent callers, such as the scheduled task and
        // a direct call, run one at a time.
        SharedPreferences prefs = DexFileUtils.getPreferences(Zeus.getAppApplication());
        Map<String, ?> pendingAll = prefs.getAll();
        
        // An empty preference map means nothing is pending and the method does nothing.
        if (pendingAll.size() > 0) {
            for (Map.Entry<String, ?> entry : pendingAll.entrySet()) {
                ZeusLogger.i(decodeString(0, 16, 7769),
                        new StringBuilder(decodeString(16, 34, 4126)).append(entry.getKey()).toString());
                
                // 使用工厂获取对应的策略
                boolean success = StrategyFactory.get().tryOptimize(
                        entry.getKey(),
                        (Integer) entry.getValue());
                
                // Removal is applied asynchronously through a fresh editor, then the state manager
                // is told this path and version succeeded.
                if (success) {
                    // 成功后从待处理列表中删除
                    DexFileUtils.getPreferences(Zeus.getAppApplication()).edit()
                            .remove(entry.getKey()).apply();
                    ZeusLogger.i(decodeString(34, 50, 2246),
                            new StringBuilder(decodeString(50, 70, 6235)).append(entry.getKey()).toString());
                    DexOptStateManager.getInstance().updateDexOptState(entry.getKey(), (Integer) entry.getValue(), true);
                    ZeusLogger.i(decodeString(70, 86, 503),
                            new StringBuilder(decodeString(86, 114, 971)).append(entry.getKey()).toString());
                } else {
                    // On failure nothing is removed, so the entry is tried again on the next call.
                    ZeusLogger.i(decodeString(114, 130, 6386),
                            new StringBuilder(decodeString(130, 149, 6917)).append(entry.getKey()).toString());
                }
            }
        }
    }
    
    /**
     * 默认空策略实现
     */
    private static class DefaultStrategy implements Strategy {
        @Override
        public boolean tryOptimize(String dexPath, int version) {
            // Always reports failure, so pending entries survive when no loader flag is set.
            return false;
        }
    }

    static {
        encodedChars = new short[]{7683, 7740, 7724, 7722, 7798, 7733, 7734, 7736, 7741, 7686, 7721, 7736, 7735, 7742, 7733, 7740, 4216, 4203, 4210, 4210, 4186, 4219, 4198, 4140, 4209, 4223, 4202, 4158, 4205, 4202, 4223, 4204, 4202, 4132, 2204, 2211, 2227, 2229, 2281, 2218, 2217, 2215, 2210, 2201, 2230, 2215, 2216, 2209, 2218, 2211, 6205, 6190, 6199, 6199, 6175, 6206, 6179, 6249, 6196, 6202, 6191, 6267, 6184, 6190, 6200, 6200, 6206, 6184, 6184, 6241, 429, 402, 386, 388, 472, 411, 408, 406, 403, 424, 391, 406, 409, 400, 411, 402, 941, 958, 935, 935, 911, 942, 947, 1017, 932, 938, 959, 1003, 934, 938, 953, 928, 911, 942, 947, 900, 955, 959, 920, 959, 938, 959, 942, 1009, 6312, 6295, 6279, 6273, 6365, 6302, 6301, 6291, 6294, 6317, 6274, 6291, 6300, 6293, 6302, 6295, 7011, 7024, 7017, 7017, 6977, 7008, 7037, 6967, 7018, 7012, 7025, 6949, 7011, 7012, 7020, 7017, 7008, 7009, 6975};
    }

    /**
     * XORs each entry of this class's table in [start, end) with key and returns the chars as a
     * String.
     */
    private static String decodeString(int start, int end, int key) {
        char[] chars = new char[end - start];
        int index = 0;
        while (index < end - start) {
            chars[index] = (char)(encodedChars[start + index] ^ key);
            ++index;
        }
        return new String(chars);
    }
}
