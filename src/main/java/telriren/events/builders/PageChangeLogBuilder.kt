package telriren.events.builders

import telriren.Page
import telriren.events.Target

/**
 * Builds change log entries for page targets.
 *
 * Supported targets:
 * - [Target.PageCreate] - Page created
 * - [Target.PageUpdate] - Page modified
 * - [Target.PageDelete] - Page deleted
 */
internal class PageChangeLogBuilder : AbstractChangeLogBuilder() {

    override val supportedTargets: Set<Target> = setOf(
        Target.PageCreate,
        Target.PageUpdate,
        Target.PageDelete
    )

    /**
     * Builds the change log with additional pageId and viewId fields.
     */
    override fun build(context: ChangeContext): MutableMap<String, Any?> {
        val file = context.resolveFile()
        // The page comes from resolvePage(), as in the field position builder.
        val page = context.resolvePage()

        return mutableMapOf(
            ChangeLogKeys.SDK to sdk,
            ChangeLogKeys.VERSION to version,
            ChangeLogKeys.TARGET to context.target.value,
            "_id" to context.document.id,
            ChangeLogKeys.IDENTIFIER to context.document.identifier,
            ChangeLogKeys.FILE_ID to (file?.id ?: ""),
            ChangeLogKeys.PAGE_ID to (page?.id ?: ""),
            ChangeLogKeys.CHANGE to buildChange(context),
            ChangeLogKeys.CREATED_ON to context.timestamp
        ).apply {
            // "view" and "viewId" are each added only when non-null. Either may be missing from a
            // page log.
            context.view?.let {
                put(ChangeLogKeys.VIEW, it)
            }
            context.viewId?.let {
                put(ChangeLogKeys.VIEW_ID, it)
            }
        }
    }

    override fun buildChange(context: ChangeContext): Any? = when (context.target) {
        Target.PageCreate -> buildPageCreateChange(context)
        Target.PageUpdate -> buildPageUpdateChange(context)
        // A delete carries no payload, so the change is null.
        Target.PageDelete -> null
        else -> throw IllegalArgumentException("Unsupported target: ${context.target}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun buildPageCreateChange(context: ChangeContext): Map<String, Any?> {
        // Page create includes: { page: pageMap, targetIndex: Int }
        val change = context.change
        // A map is assumed to already have the {page, targetIndex} shape and is copied as is. A
        // Page object is always placed at targetIndex 0.
        return when (change) {
            is Map<*, *> -> (change as MutableMap<String, Any?>).toMutableMap()
            is Page -> {
                // Convert Page object to { page: Map, targetIndex: Int }
                mutableMapOf<String, Any?>(
                    "page" to change.toMap(),
                    "targetIndex" to 0
                )
            }
            else -> mutableMapOf()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun buildPageUpdateChange(context: ChangeContext): Map<String, Any?> {
        val change = context.change
        // A non-map update, including a Page object, gives an empty change.
        return when (change) {
            is Map<*, *> -> (change as MutableMap<String, Any?>).toMutableMap()
            else -> mutableMapOf()
        }
    }

}
