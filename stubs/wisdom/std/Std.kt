// Stand-in for the formula engine package that no registry serves.
package wisdom.std

import java.time.LocalDate
import java.time.ZoneId
import kotlin.math.pow
import wisdom.FunctionLibrary
import wisdom.text

private fun truthy(v: Any?): Boolean = when (v) {
    null -> false
    is Boolean -> v
    is Number -> v.toDouble() != 0.0
    is String -> v.isNotEmpty()
    is Collection<*> -> v.isNotEmpty()
    else -> true
}

/** Numbers among [args], with lists flattened. */
private fun numbers(args: List<Any?>): List<Double> =
    args.flatMap { if (it is Collection<*>) it.toList() else listOf(it) }
        .mapNotNull { (it as? Number)?.toDouble() }

/** `if(condition, then, else)`. */
val core = FunctionLibrary("if" to { a -> if (truthy(a.getOrNull(0))) a.getOrNull(1) else a.getOrNull(2) })

/** `and(...)`, `or(...)`, `not(x)`. */
val logic = FunctionLibrary(
    "and" to { a -> a.all(::truthy) },
    "or" to { a -> a.any(::truthy) },
    "not" to { a -> !truthy(a.getOrNull(0)) },
)

/** `sum`, `min`, `max` over numbers and lists of numbers; `round(x, digits = 0)`. */
val math = FunctionLibrary(
    "sum" to { a -> numbers(a).sum() },
    "min" to { a -> numbers(a).minOrNull() },
    "max" to { a -> numbers(a).maxOrNull() },
    "round" to { a ->
        val scale = 10.0.pow((a.getOrNull(1) as? Number)?.toInt() ?: 0)
        (a.getOrNull(0) as? Number)?.toDouble()?.let { if (it.isFinite()) Math.round(it * scale) / scale else it }
    },
)

/** `concat(...)`, `upper(s)`, `lower(s)`, `length(s)` (Double). */
val string = FunctionLibrary(
    "concat" to { a -> a.joinToString("", transform = ::text) },
    "upper" to { a -> a.getOrNull(0)?.let { text(it).uppercase() } },
    "lower" to { a -> a.getOrNull(0)?.let { text(it).lowercase() } },
    "length" to { a -> text(a.getOrNull(0)).length.toDouble() },
)

/** `today()` (start of the local day) and `now()`, as epoch milliseconds (Double). */
val date = FunctionLibrary(
    "today" to { _ -> LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli().toDouble() },
    "now" to { _ -> System.currentTimeMillis().toDouble() },
)

/** `count(list)`: number of items (Double); a non-list counts as one, null as zero. */
val arrays = FunctionLibrary(
    "count" to { a ->
        when (val v = a.getOrNull(0)) {
            null -> 0.0
            is Collection<*> -> v.size.toDouble()
            else -> 1.0
        }
    },
)
