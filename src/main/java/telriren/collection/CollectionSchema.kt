package telriren.collection

import telriren.table.TableSchema

/**
 * The table schemas of a collection, keyed by schema id: the root table and the nested ones.
 */
interface CollectionSchema {
    /** The schema that no other schema lists as a child. */
    fun root(): TableSchema?

    fun all(): List<TableSchema>

    fun table(id: String): TableSchema?
}
