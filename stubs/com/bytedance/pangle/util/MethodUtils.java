// Stand-in for the plug-in runtime's reflection helper for methods, of the ad SDK (not served).
package com.bytedance.pangle.util;

import java.lang.reflect.Method;

public final class MethodUtils {
    /**
     * Calls the named static method without arguments, whatever its access.
     */
    public static Object invokeStaticMethod(Class<?> type, String methodName) throws ReflectiveOperationException {
        Method method = type.getDeclaredMethod(methodName);
        method.setAccessible(true);
        return method.invoke(null);
    }
}
