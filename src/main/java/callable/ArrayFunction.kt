package callable

/** A function that takes its arguments as one array. */
fun interface ArrayFunction {
    fun apply(args: Array<Any?>): Any?
}
