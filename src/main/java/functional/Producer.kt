package functional

/**
 * A producer that can accept multiple inputs to generate a result.
 *
 *
 * 可以接受多个输入产生结果的生产者。
 *
 * @param <V> The product type.
 */
interface Producer<V> : VarargInvoker<V>
