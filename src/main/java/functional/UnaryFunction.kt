/*
 * Functional interface that maps one nullable value to a nullable result.
 */
package functional

fun interface UnaryFunction {
    fun apply(value: Any?): Any?
}
