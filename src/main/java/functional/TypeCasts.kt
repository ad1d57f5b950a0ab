/*
 * Casts a value only after its TypeSpec accepts it, and otherwise throws ClassCastException with a
 * message that decode builds at run time from the private encodedChars table.
 */
package functional

/**
 * Casts the specified input to a particular type.
 *
 *
 * 将指定的输入转换为特定类型。
 *
 * @param typeSpec      The specification for the cast type.
 * @param attemptedCast The input that attempted to cast.
 * @return The casted output.
 */
fun <T : Any> cast(typeSpec: TypeSpec<T>, attemptedCast: Any?): T {
    // The spec's matches result alone decides; nothing else about attemptedCast is checked before
    // the cast below.
    if (!typeSpec.matches(attemptedCast)) {
        // The message is table entries 76 to 99 XORed with 4585, followed by the spec's name,
        // which prints as null when the name is null.
        throw ClassCastException(decode(76, 100, 4585) + typeSpec.name)
    }
    return attemptedCast as T
}

private val encodedChars = shortArrayOf(
    5862,
    5806,
    5810,
    5811,
    5801,
    5860,
    8646,
    8669,
    8644,
    8644,
    8584,
    8651,
    8649,
    8646,
    8646,
    8647,
    8668,
    8584,
    8650,
    8653,
    8584,
    8651,
    8649,
    8667,
    8668,
    8584,
    8668,
    8647,
    8584,
    8646,
    8647,
    8646,
    8581,
    8646,
    8669,
    8644,
    8644,
    8584,
    8668,
    8657,
    8664,
    8653,
    8584,
    8700,
    8584,
    8647,
    8654,
    8584,
    8643,
    8647,
    8668,
    8644,
    8641,
    8646,
    8582,
    8666,
    8653,
    8654,
    8644,
    8653,
    8651,
    8668,
    8582,
    8675,
    8683,
    8644,
    8649,
    8667,
    8667,
    8653,
    8667,
    8582,
    8651,
    8649,
    8667,
    8668,
    4543,
    4488,
    4485,
    4508,
    4492,
    4553,
    4490,
    4488,
    4487,
    4487,
    4486,
    4509,
    4553,
    4491,
    4492,
    4553,
    4490,
    4488,
    4506,
    4509,
    4553,
    4509,
    4486,
    4553
)

/**
 * Builds end - start characters, each the entry at start + i XORed with the key and cut to 16 bits
 * by toChar; end is exclusive, so decode(76, 100, k) reads 24 entries.
 */
private fun decode(start: Int, end: Int, xor: Int): String {
    val length = end - start
    val result = CharArray(length)
    for (i in 0..<length) {
        result[i] = (encodedChars[start + i].toInt() xor xor).toChar()
    }
    return String(result)
}
