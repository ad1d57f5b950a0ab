package functional

/**
 * A strategy designed to construct entity instances from a start entity and a constructor argument.
 *
 *
 * 从起始实体和构造参数构建实体实例的策略。
 *
 * @param <S> The start entity type.
 * @param <A> The constructor argument type.
 * @param <E> The entity to be produced.
 */
interface BinaryProvider<S, A, E> : Producer<E>, Function2<S, A, E> {
    /**
     * Obtains the [Mapper].
     *
     *
     * 获取 [Mapper]。
     *
     * @return An instance with mapping capabilities.
     */
    val mapper: Mapper<S, A, E>

    /**
     * Constructs an entity instance based on a provided start entity and argument.
     *
     *
     * 根据所提供的起始实体和参数，构建一个实体实例。
     *
     * @param startEntity The start entity to transmute.
     * @param argument    The constructor argument.
     * @return An entity instance.
     */
    fun map(startEntity: S, argument: A): E

    /**
     * A method reference that facilitates the mapping between entities.
     *
     *
     * 一个方法参考，便于实体之间的映射。
     *
     * @param <S> The start entity type.
     * @param <A> The constructor argument type.
     * @param <E> The entity to be produced.
     */
    interface Mapper<S, A, E> : VarargCallable<E>, Function2<S, A, E>
}
