package telriren.editors.document

/**
 * Outcome of a navigation request.
 */
sealed interface NavResponse {
    /** String form of the outcome. */
    val status: String

    /** The navigation target was valid. */
    data object Success : NavResponse {
        /**
         * Status text is lowercase, so any comparison against it must match exactly.
         */
        override val status: String = "success"
    }

    /** The navigation target was not valid. */
    data object Failure : NavResponse {
        override val status: String = "failure"
    }
}
