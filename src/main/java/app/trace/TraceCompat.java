package app.trace;

import android.annotation.SuppressLint;
import android.os.Trace;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Helper for writing trace sections and checking whether {@link android.os.Trace} is enabled.
 */
public final class TraceCompat {
  /**
   * Cached reflective handle; stays null until the reflective path succeeds once, and while null
   * shouldTrace tries the direct platform call first.
   */
  private static Method isEnabledMethod;
  /**
   * Read from the platform field together with isEnabledMethod, and only ever passed back to that
   * method.
   */
  private static long traceTag;

  /**
   * Writes a trace message to indicate that a given section of code has begun.
   *
   * @param sectionName The name of the code section to appear in the trace.
   */
  public static void beginSection(String sectionName) {
    Trace.beginSection(sectionName);
  }

  /**
   * Writes a trace message to indicate that a given section of code has ended.
   */
  public static void endSection() {
    Trace.endSection();
  }

  // Logs a failure to invoke a given Trace method.
  private static void logFailure(String name, Exception e) {
    // Unwrap InvocationTargetExceptions so we can re-throw runtime exceptions as appropriate.
    if (e instanceof InvocationTargetException) {
      // Reflection wraps whatever the invoked method threw; unwrapping keeps the real failure
      // visible to callers.
      Throwable cause = e.getCause();
      if (cause instanceof RuntimeException) {
        throw (RuntimeException) cause;
      }
      throw new RuntimeException(cause);
    }
    // Any other failure, such as a missing field or method, is only logged, and the caller then
    // reports tracing as off.
    Log.v(
        decrypt(30, 35, 7777),
        decrypt(0, 15, 4551)
            + name
            + decrypt(15, 30, 5749),
        e);
  }

  @SuppressLint("NewApi")
  public static boolean shouldTrace() {
    // The direct call is tried only while no reflective handle is cached; once reflection has
    // worked, every later call goes straight to it.
    try {
      if (isEnabledMethod == null) {
        return Trace.isEnabled();
      }
    } catch (NoSuchMethodError | NoClassDefFoundError ignored) {
      // Falls through to the reflective lookup.
    }
    // Reached both when the direct call is missing on this platform and when a handle is already
    // cached.
    return isEnabledReflective();
  }

  private static boolean isEnabledReflective() {
    final String name = decrypt(35, 47, 5828);
    try {
      if (isEnabledMethod == null) {
        Field traceTagField =
            Trace.class.getField(decrypt(47, 60, 7844));
        traceTag = traceTagField.getLong(null);
        isEnabledMethod = Trace.class.getMethod(name, Long.TYPE);
      }
      // Unboxing the result relies on the reflected method returning a boolean.
      return (Boolean) isEnabledMethod.invoke(null, traceTag);
    } catch (Exception e) {
      logFailure(name, e);
      // Failure counts as "not tracing", so callers skip section work rather than crash.
      return false;
    }
  }
  private static short[] encoded = {4498, 4521, 4518, 4517, 4523, 4514, 4583, 4531, 4520, 4583, 4516, 4518, 4523, 4523, 4583, 5717, 5635, 5660, 5652, 5717, 5639, 5648, 5651, 5657, 5648, 5654, 5633, 5660, 5658, 5659, 7733, 7699, 7680, 7682, 7684, 5805, 5815, 5776, 5797, 5795, 5761, 5802, 5797, 5798, 5800, 5793, 5792, 7920, 7926, 7909, 7911, 7905, 7931, 7920, 7909, 7907, 7931, 7909, 7924, 7924};
  private static String decrypt(int start, int end, int key) {
    char[] result = new char[end-start];
    for (int i = 0; i < end-start; i++)
      result[i] = (char)(encoded[start+i] ^ key);
    return new String(result);
  }
}
