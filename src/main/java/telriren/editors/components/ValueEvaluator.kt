package telriren.editors.components

/**
 * The value tests that condition evaluators share.
 */
interface ValueEvaluator {
    /** True for null, blank text and an empty collection. */
    fun isValueEmpty(value: Any?): Boolean = when (value) {
        null -> true
        is String -> value.isBlank()
        is Collection<*> -> value.isEmpty()
        is Array<*> -> value.isEmpty()
        else -> false
    }

    /** Compares both sides as numbers; false when either is not a number. */
    fun isGreaterThan(value: Any?, other: Any?): Boolean = compare(value, other)?.let { it > 0 } ?: false

    /** Compares both sides as numbers; false when either is not a number. */
    fun isLessThan(value: Any?, other: Any?): Boolean = compare(value, other)?.let { it < 0 } ?: false

    private fun compare(value: Any?, other: Any?): Int? {
        val lhs = value.asDouble() ?: return null
        val rhs = other.asDouble() ?: return null
        return lhs.compareTo(rhs)
    }

    private fun Any?.asDouble(): Double? = when (this) {
        is Number -> toDouble()
        is String -> toDoubleOrNull()
        else -> null
    }
}
