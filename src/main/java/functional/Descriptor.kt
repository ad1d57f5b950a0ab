package functional

/**
 * Marks a type that describes something. It declares no members: each describing type (see
 * [TypeSpec]) names what it exposes.
 *
 *
 * 标记一个描述性类型。
 */
interface Descriptor
