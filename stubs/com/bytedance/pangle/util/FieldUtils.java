// Stand-in for the plug-in runtime's reflection helper for fields, of the ad SDK (not served).
package com.bytedance.pangle.util;

import java.lang.reflect.Field;

public final class FieldUtils {
    /**
     * Reads the named field, declared on the object's class or a superclass, whatever its access.
     */
    public static Object readField(Object target, String fieldName) throws ReflectiveOperationException {
        for (Class<?> type = target.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(target);
            } catch (NoSuchFieldException e) {
                // looked up again in the superclass
            }
        }
        throw new NoSuchFieldException(fieldName);
    }
}
