package telriren

/**
 * A problem found in a document, such as a failed schema check.
 */
class Error(val message: String)

/**
 * Receives the errors a document editor finds.
 */
fun interface ErrorHandler {
    fun onError(error: Error)
}

/** An [ErrorHandler] that does nothing. */
val noOpErrorHandler: ErrorHandler = ErrorHandler { }
