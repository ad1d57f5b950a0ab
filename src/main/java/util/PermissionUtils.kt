/*
 * isFlagEnabled(33, " 31 ", false) trims the flag to 31 and gives true; a flag of "abc" gives the
 * default.
 */
package util

object PermissionUtils {

    /**
     * Whether [value] (a version such as the target SDK) has reached the version [flag] names;
     * [defaultValue] when [flag] names no number.
     */
    fun isFlagEnabled(value: Int, flag: String, defaultValue: Boolean): Boolean =
        flag.trim().toIntOrNull()?.let { value >= it } ?: defaultValue
}
