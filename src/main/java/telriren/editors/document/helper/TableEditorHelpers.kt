package telriren.editors.document.helper

import telriren.editors.collection.CollectionEditor
import telriren.editors.collection.TableEditor as CollectionTableEditor
import telriren.editors.collection.entries.TableEntry
import telriren.editors.collection.internal.CollectionEditorImpl
import telriren.editors.collection.internal.expand
import telriren.editors.components.ComponentEditor
import telriren.editors.table.TableEditor

/**
 * Returns this component as a [TableEditor] if it directly is one, or the table it points to
 * when it is a collection (by [rowId], schema [schemaId] or [parentPath]). Returns null
 * when the component is neither.
 */
internal fun ComponentEditor.tableEditor(
    rowId: String? = null,
    schemaId: String? = null,
    parentPath: String? = null
): TableEditor? {
    return when (this) {
        is TableEditor -> this
        is CollectionEditor -> nestedEditor(rowId, schemaId, parentPath)
        else -> null
    }
}

/**
 * Finds the nested table editor of this collection: by [rowId] when given, else by
 * [parentPath] (`<rowIdx>.<schemaId>.<rowIdx>.<schemaId>...`), else the first table of
 * schema [schemaId]. Falls back to the root table.
 */
internal fun CollectionEditor.nestedEditor(
    rowId: String?,
    schemaId: String?,
    parentPath: String?
): TableEditor {
    if (this !is CollectionEditorImpl) return this.root()

    val targetSchemaTableEditors = tableEditors.filter { it.component.identifier == schemaId }

    // rowId present: the table of the schema that holds the row.
    if (rowId != null) {
        // Only tables whose identifier equals schemaId are searched; the root is used when none
        // holds the row.
        return targetSchemaTableEditors
            .firstOrNull { it.rows.find(rowId) != null }
            ?: this.root()
    }

    // Deep-link path: walk parentPath chunked by 2 (rowIdx, schemaId).
    if (!parentPath.isNullOrEmpty() && parentPath.contains('.')) {
        return this.root().getByParentPath(parentPath) ?: this.root()
    }

    // No path either — best-effort fallback to first matching schema or root.
    return targetSchemaTableEditors.firstOrNull() ?: this.root()
}

/**
 * Walks [parentPath] from this table; returns this table when a step can't be resolved.
 */
internal fun CollectionTableEditor.getByParentPath(parentPath: String): CollectionTableEditor? {
    val pathComponents = parentPath.split('.')
    // For example "0.a.2.b" gives pairs (0, a) and (2, b): row 0's nested table a, then row 2 of
    // that table's nested table b.
    val pairs = pathComponents.chunked(2)
    var currentTableEditor: CollectionTableEditor = this

    pairs.forEach { pair ->
        val index = pair[0].toInt()
        val schemaId = pair[1]

        // An index past the last row yields null here, which ends the walk below.
        val nestedTables = (currentTableEditor.rows.state.value.all.getOrNull(index))?.tables
        val nestedTable = nestedTables?.find(schemaId)

        // One unresolved step abandons the whole walk and returns this starting table, not the
        // deepest table reached so far.
        currentTableEditor = nestedTable ?: return this
    }
    return currentTableEditor
}

/**
 * Expands the collection entry that shows [tableEditor], when this is a collection editor.
 */
internal fun ComponentEditor.refresh(tableEditor: TableEditor) {
    if (this is CollectionEditorImpl) {
        val state = this.state.value

        (state.entries.filterIsInstance<TableEntry>().find { it.table.id == tableEditor.id })?.let {
            this.expand(
                it
            )
        }
    }
}
