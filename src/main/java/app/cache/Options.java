package app.cache;

import java.security.MessageDigest;

import androidx.collection.SimpleArrayMap;

import com.bumptech.glide.util.CachedHashCodeArrayMap;

/**
 * 属性集合类
 */
public final class Options implements CacheKey {

    private static short[] encoded = {24404, 24427, 24431, 24434, 24436, 24437, 24424, 24416, 24429, 24442, 24439, 24430, 24446, 24424, 24358};
    /**
     * Entries are matched by option key only; see Option.equals.
     */
    private final SimpleArrayMap<Option<?>, Object> values =
            new CachedHashCodeArrayMap<>();

    /**
     * Updates the given {@link MessageDigest} with the key and value of one {@link Option}.
     */
    @SuppressWarnings("unchecked")
    private static <T> void updateEntry(Option<T> key, Object value, MessageDigest messageDigest) {
        // The unchecked cast holds because set only stores a T under an Option<T>.
        key.update((T) value, messageDigest);
    }

    @Override
    public void updateDigest(MessageDigest messageDigest) {
        // The digest is fed in the map's index order, so the result depends on that order as well
        // as the contents.
        for (int i = 0; i < values.size(); i++) {
            updateEntry(values.keyAt(i), values.valueAt(i), messageDigest);
        }
    }

    /**
     * Returns the value for the given key or the key's default value if no value was set for the given
     * key.
     *
     * @param option The key to find the value for.
     * @param <T>    The type of the value for the key.
     * @return The key's value if set or the key's default value if no value is set.
     */
    @SuppressWarnings("unchecked")
    public <T> T get(Option<T> option) {
        // containsKey is checked rather than testing get for null, so an explicitly stored null is
        // returned instead of the default.
        return values.containsKey(option) ? (T) values.get(option) : option.getValue();
    }

    /**
     * Copies all values from the given {@link Options} object into this {@link Options} object.
     *
     * @param other The {@link Options} to copy values from
     */
    public void putAll(Options other) {
        values.putAll(other.values);
    }

    /**
     * Removes the given key.
     *
     * @param option The key to remove.
     * @return this
     */
    public Options remove(Option<?> option) {
        // After removal, get falls back to the option's default value.
        values.remove(option);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Options) {
            Options other = (Options) o;
            // Equality and hash come from the map, so they reflect the same keys and values that
            // updateDigest feeds.
            return values.equals(other.values);
        }
        return false;
    }

    /**
     * Sets the given key to the given value.
     *
     * @param key   The key to set the value for.
     * @param value The value to set for the key.
     * @param <T>   The type of the value.
     * @return this
     */
    public <T> Options set(Option<T> key, T value) {
        values.put(key, value);
        return this;
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return decode(0, 15, 24347) + values + '}';
    }

    private static String decode(int startIndex, int endIndex, int key) {
        char[] chars = new char[endIndex - startIndex];
        for (int i = 0; i < endIndex - startIndex; i++) {
            chars[i] = (char)(encoded[startIndex + i] ^ key);
        }
        return new String(chars);
    }
}
