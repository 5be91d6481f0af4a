package telriren.events.builders

import telriren.events.Target

/**
 * Builds change log entries for file targets.
 *
 * Supported targets:
 * - [Target.FileUpdate] - File properties modified
 */
internal class FileChangeLogBuilder : AbstractChangeLogBuilder() {

    override val supportedTargets: Set<Target> = setOf(
        Target.FileUpdate
    )

    /**
     * Builds the change log for file events.
     *
     * Note: File events don't include fieldPositionId or fieldIdentifier.
     */
    override fun build(context: ChangeContext): MutableMap<String, Any?> {
        // Only the file is resolved. No page, field or view keys are written for file events.
        val file = context.resolveFile()

        return mutableMapOf(
            ChangeLogKeys.SDK to sdk,
            ChangeLogKeys.VERSION to version,
            ChangeLogKeys.TARGET to context.target.value,
            "_id" to context.document.id,
            ChangeLogKeys.IDENTIFIER to context.document.identifier,
            ChangeLogKeys.FILE_ID to (file?.id ?: ""),
            ChangeLogKeys.CHANGE to buildChange(context),
            ChangeLogKeys.CREATED_ON to context.timestamp
        )
    }

    /**
     * Always returns a map, never null. A non-map change gives {}, and a map is copied so that
     * later edits by the caller do not leak into the log.
     */
    override fun buildChange(context: ChangeContext): MutableMap<String, Any?> {
        // File update uses a copy of the change map
        val change = context.change
        @Suppress("UNCHECKED_CAST")
        return when (change) {
            is Map<*, *> -> (change as MutableMap<String, Any?>).toMutableMap()
            else -> mutableMapOf()
        }
    }

}
