package functional

/**
 * A provider that does not require any arguments.
 *
 *
 * 无需任何参数的提供者
 *
 * @param <V> Its return result.
 */
interface Supplier<V> : Producer<V>, Function0<V> {
    /**
     * Obtains a result.
     *
     *
     * 获取结果
     *
     * @return An outcome.
     */
    fun get(): V
}
