/*
 * Builds the shared change-log payload map from a ChangeContext, leaving only the change body to
 * subclasses through buildChange. build rejects unsupported targets first. It then resolves the
 * file, page and field position through the context's fallback lookups.
 */
package telriren.events.builders

abstract class AbstractChangeLogBuilder : ChangeLogBuilder {

    protected val sdk = "kotlin"
    protected val version = 1

    override fun build(context: ChangeContext): Map<String, Any?> {
        // require throws IllegalArgumentException before any lookup runs when supportedTargets
        // lacks the target.
        require(supports(context.target)) {
            "Unsupported target: ${context.target}. Supported: $supportedTargets"
        }

        val file = context.resolveFile()
        val page = context.resolvePage()
        val fieldPosition = context.resolveFieldPosition()

        // Every key here is always present, and an id that does not resolve becomes "" rather than
        // null.
        val payload = mutableMapOf<String, Any?>(
            "sdk" to sdk,
            "v" to version,
            "target" to context.target.value,
            "_id" to context.document.id,
            "identifier" to context.document.identifier,
            "fileId" to (file?.id ?: ""),
            "pageId" to (page?.id ?: ""),
            "fieldPositionId" to (fieldPosition?.id ?: ""),
            "fieldId" to context.resolveFieldId(),
            "fieldIdentifier" to context.resolveFieldIdentifier(),
            "change" to buildChange(context),
            "createdOn" to context.timestamp
        )

        // Optional fields — only included when non-null
        context.view?.let { payload["view"] = it }
        // Unlike the ids above, view and viewId are left out entirely when null.
        context.viewId?.let { payload["viewId"] = it }

        return payload
    }

    protected abstract fun buildChange(context: ChangeContext): Any?
}
