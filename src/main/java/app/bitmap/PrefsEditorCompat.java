/*
 * Saves SharedPreferences edits through an Editor method looked up by reflection once, at class
 * load, falling back to commit when it is absent or the call fails. Method names are rebuilt from
 * the short table by decodeString.
 */
package app.bitmap;

import android.content.SharedPreferences;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Set;

public class PrefsEditorCompat {
    // Must be initialized before the static blocks below decode from it
    private static short[] encodedStrings = {
            3089, 3072, 3072, 3100, 3081, 4213, 4215, 4198, 4161, 4198, 4192, 4219, 4220, 4213, 4161, 4215, 4198, 4782, 4779, 4778, 4749, 4778, 4780, 4791, 4784, 4793, 4749, 4795, 4778
    };

    private static Method saveMethod;
    static {
        Method tempSaveMethod = null;
        try {
            // getMethod with no parameter types only matches a public no-argument method; if none
            // exists saveMethod stays null.
            tempSaveMethod = SharedPreferences.Editor.class.getMethod(decodeString(0, 5, 3184));
        } catch (NoSuchMethodException unused) {
        }
        saveMethod = tempSaveMethod;
    }

    private static Method prefsSetMethod;
    private static Method editorSetMethod;
    static {
        // Both lookups share one try, so if either is missing both fields end up null.
        try {
            prefsSetMethod = SharedPreferences.class.getMethod(decodeString(5, 17, 4114), String.class, Set.class);
            editorSetMethod = SharedPreferences.Editor.class.getMethod(decodeString(17, 29, 4830), String.class, Set.class);
        } catch (NoSuchMethodException consumed) {
            prefsSetMethod = null;
            editorSetMethod = null;
        }
    }

    public static void saveChanges(SharedPreferences.Editor editor) {
        if (saveMethod != null) {
            try {
                saveMethod.invoke(editor);
                return;
            } catch (InvocationTargetException | IllegalAccessException ignored) {
            }
        }
        // Reached when no method was found or its invocation threw; commit writes synchronously
        // and its boolean result is discarded.
        editor.commit();
    }

    /**
     * Characters come from entries b up to but not including c, each XORed with keyCharCode, so
     * decodeString(0, 5, k) yields a 5-character string.
     */
    private static String decodeString(int b, int c, int keyCharCode) {
        int size = c - b;
        final char[] x = new char[size];
        for (int i = 0; i < c - b; ++i) {
            x[i] = (char) (encodedStrings[b + i] ^ keyCharCode);
        }
        return new String(x);
    }
}
