package functional

/**
 * A method reference that supports a dynamic number of input arguments.
 *
 *
 * 支持动态数量输入参数的方法参考。
 *
 * @param <R> The output type after the method's invocation.
 */
interface VarargCallable<R> : VarargInvoker<R>, Function<R>
