package telriren.events.builders

import telriren.events.Target

/**
 * Builds change log entries for row targets.
 *
 * Supported targets:
 * - [Target.FieldValueRowCreate] - Row added
 * - [Target.FieldValueRowUpdate] - Row modified
 * - [Target.FieldValueRowDelete] - Row deleted
 * - [Target.FieldValueRowMove] - Row reordered
 */
internal class RowChangeLogBuilder : AbstractChangeLogBuilder() {

    override val supportedTargets: Set<Target> = setOf(
        Target.FieldValueRowCreate,
        Target.FieldValueRowUpdate,
        Target.FieldValueRowDelete,
        Target.FieldValueRowMove
    )

    /**
     * Builds the change map for row events.
     *
     * Special handling:
     * - Removes "columns" key if present
     * - Preserves "parentPath" and "schemaId" if present
     */
    override fun buildChange(context: ChangeContext): Map<String, Any?> {
        val change = context.change
        // Copying means removing "columns" does not touch the caller's map. A non-map change gives
        // {}, never null, for every row target, including delete.
        val changeMap = if (change is MutableMap<*, *>) {
            @Suppress("UNCHECKED_CAST")
            (change as MutableMap<String, Any?>).toMutableMap()
        } else {
            mutableMapOf()
        }

        // Remove columns from change
        changeMap.remove("columns")

        // The result is the caller's map minus "columns". Every other key, parentPath and schemaId
        // included, is kept.
        return changeMap
    }
}
