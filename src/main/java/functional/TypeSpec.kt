package functional

/**
 * A specification of a type.
 *
 *
 * 描述一个类型的规范。
 *
 * @param <T> The domain type.
 */
interface TypeSpec<T> : Descriptor {
    /**
     * Represents the domain type of this specification.
     *
     *
     * 表示本规范的领域类型。
     *
     * @return The name of its domain type.
     */
    val name: String?

    /**
     * Provides descriptive details about its domain type.
     *
     *
     * 它提供了关于其领域类型的描述性细节。
     *
     * @return Information regarding its domain type.
     */
    val description: String?

    /**
     * Tells whether an input object conforms to the domain space.
     *
     *
     * 判断输入对象是否符合域空间。
     *
     * @param input The input to be tested.
     * @return `true` if this syntax involves the input's space;
     * `false` otherwise.
     *
     *
     * 如果此语法包含输入的空间，则返回 `true`；
     * 否则返回 `false`。
     */
    fun matches(input: Any?): Boolean
}
