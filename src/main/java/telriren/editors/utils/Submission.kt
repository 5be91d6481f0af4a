package telriren.editors.utils

/**
 * The progress of a multi-row submit: each row as it is written, then the end.
 */
sealed class Submission {
    /** Row [index] (zero-based) of [total] is being written. */
    data class Submitting(val index: Int, val total: Int) : Submission()

    /** All [total] rows are written. */
    data class Submitted(val total: Int) : Submission()
}
