package functional

/**
 * A strategy that is invoked with a dynamic number of input arguments.
 *
 *
 * 以动态数量的输入参数调用的策略。
 *
 * @param <R> The output type of the invocation.
 */
interface VarargInvoker<R> {
    /**
     * Executes this strategy with a dynamic number of input arguments.
     *
     *
     * 以动态数量的输入参数执行此策略。
     *
     * @param args The arguments.
     * @return The output of the invocation.
     */
    operator fun invoke(vararg args: Any): R
}
