/*
 * Turns a field-position change context into a flat change-log map. The overridden build resolves
 * the file, page, field position and field id from the context, fills the shared key set, and
 * hands the "change" entry to buildChange, which picks a shape per target: a map for create or
 * update, and null for delete. A view entry is added only when the context carries one.
 */
package telriren.events.builders

import telriren.FieldPosition
import telriren.events.Target

/**
 * Builds change log entries for field position targets.
 *
 * Supported targets:
 * - [Target.FieldPositionCreate] - Field added to page
 * - [Target.FieldPositionUpdate] - Field position modified
 * - [Target.FieldPositionDelete] - Field removed from page
 */
internal class FieldPositionChangeLogBuilder : AbstractChangeLogBuilder() {

    override val supportedTargets: Set<Target> = setOf(
        Target.FieldPositionCreate,
        Target.FieldPositionUpdate,
        Target.FieldPositionDelete
    )

    /**
     * Builds the change log with additional fieldPositionId and fieldIdentifier fields.
     */
    override fun build(context: ChangeContext): MutableMap<String, Any?> {
        val file = context.resolveFile()
        val page = context.resolvePage()
        // A field position already set on the context wins; resolving it is only the fallback.
        val fieldPosition = context.fieldPosition ?: context.resolveFieldPosition()
        val fieldId = context.resolveFieldId()

        // A missing file, page or field position gives an empty-string id rather than null, so
        // these keys are always present.
        return mutableMapOf(
            ChangeLogKeys.SDK to sdk,
            ChangeLogKeys.VERSION to version,
            ChangeLogKeys.TARGET to context.target.value,
            "_id" to context.document.id,
            ChangeLogKeys.IDENTIFIER to context.document.identifier,
            ChangeLogKeys.FILE_ID to (file?.id ?: ""),
            ChangeLogKeys.PAGE_ID to (page?.id ?: ""),
            ChangeLogKeys.FIELD_POSITION_ID to (fieldPosition?.id ?: ""),
            ChangeLogKeys.FIELD_ID to fieldId,
            ChangeLogKeys.FIELD_IDENTIFIER to context.resolveFieldIdentifier(),
            ChangeLogKeys.CHANGE to buildChange(context),
            ChangeLogKeys.CREATED_ON to context.timestamp
        ).apply {
            // When the context has no view, the view key is left out entirely rather than stored
            // as null.
            context.view?.let {
                put(ChangeLogKeys.VIEW, it)
            }
        }
    }

    /**
     * Any target outside the three supported ones throws IllegalArgumentException.
     */
    override fun buildChange(context: ChangeContext): Any? = when (context.target) {
        Target.FieldPositionCreate -> buildFieldPositionCreateChange(context)
        Target.FieldPositionUpdate -> buildFieldPositionUpdateChange(context)
        Target.FieldPositionDelete -> null
        else -> throw IllegalArgumentException("Unsupported target: ${context.target}")
    }

    @Suppress("UNCHECKED_CAST")
    private fun buildFieldPositionCreateChange(context: ChangeContext): Map<String, Any?> {
        val change = context.change
        // A FieldPosition is converted with its toMap, a Map is copied so later edits don't reach
        // the caller's map, and any other value yields an empty map.
        return when (change) {
            is FieldPosition -> change.toMap()
            is Map<*, *> -> (change as MutableMap<String, Any?>).toMutableMap()
            else -> mutableMapOf()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun buildFieldPositionUpdateChange(context: ChangeContext): Map<String, Any?> {
        val change = context.change
        // An update accepts only a Map, which is copied; anything else, null included, gives an
        // empty map.
        return when (change) {
            is Map<*, *> -> (change as MutableMap<String, Any?>).toMutableMap()
            else -> mutableMapOf()
        }
    }

}
