// Stand-in for the formula engine package that no registry serves.
package wisdom

/** A named set of formula functions; names are matched case-insensitively. */
class FunctionLibrary(functions: Map<String, (List<Any?>) -> Any?>) {
    internal val functions: Map<String, (List<Any?>) -> Any?> =
        functions.mapKeys { it.key.lowercase() }

    constructor(vararg functions: Pair<String, (List<Any?>) -> Any?>) : this(functions.toMap())
}

/** What a formula evaluation resolves against: included functions and a token getter. */
class ResolutionResource internal constructor(
    internal val functions: Map<String, (List<Any?>) -> Any?>,
    internal val getter: (String) -> Any?,
)

/** Collects function libraries and the getter for a [ResolutionResource]. */
class ResolutionResourceBuilder internal constructor() {
    private val functions = mutableMapOf<String, (List<Any?>) -> Any?>()
    private var tokenGetter: (String) -> Any? = { null }

    /** Adds the functions of [library]; a later library overrides same-named functions. */
    fun include(library: FunctionLibrary) {
        functions.putAll(library.functions)
    }

    /** Sets the function that resolves identifier tokens (e.g. `number1`, `items.0.price`). */
    fun getter(fn: (String) -> Any?) {
        tokenGetter = fn
    }

    internal fun build() = ResolutionResource(functions.toMap(), tokenGetter)
}

/** Builds a [ResolutionResource]; without a getter every identifier resolves to null. */
fun resolutionResource(block: ResolutionResourceBuilder.() -> Unit): ResolutionResource =
    ResolutionResourceBuilder().apply(block).build()

/** Text form of a formula value: null is empty, whole Doubles drop the ".0". */
internal fun text(value: Any?): String = when {
    value == null -> ""
    value is Double && value % 1.0 == 0.0 && kotlin.math.abs(value) < 1e15 -> value.toLong().toString()
    else -> value.toString()
}
