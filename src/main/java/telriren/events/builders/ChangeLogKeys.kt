package telriren.events.builders

/**
 * Keys used in change log data structures.
 *
 * Centralizes key definitions to avoid typos and enable refactoring.
 * These keys are used as map keys when building change log JSON structures.
 */
object ChangeLogKeys {
    // Core identification
    const val SDK = "sdk"
    /**
     * The version is written under the short key "v", not "version".
     */
    const val VERSION = "v"
    const val TARGET = "target"
    const val IDENTIFIER = "identifier"

    // File/Page identification
    const val FILE_ID = "fileId"
    const val PAGE_ID = "pageId"

    // Field identification
    const val FIELD_ID = "fieldId"
    const val FIELD_IDENTIFIER = "fieldIdentifier"
    const val FIELD_POSITION_ID = "fieldPositionId"

    // Change data
    const val CHANGE = "change"
    const val CREATED_ON = "createdOn"

    // View context
    const val VIEW = "view"
    /**
     * VIEW and VIEW_ID are added only when the context supplies them, so readers must allow them
     * to be absent.
     */
    const val VIEW_ID = "viewId"
}
