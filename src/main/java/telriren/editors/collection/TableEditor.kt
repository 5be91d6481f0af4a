package telriren.editors.collection

import cinematic.Live

/**
 * A table of a collection: the root table, or a nested table under a [parent] row.
 */
interface TableEditor : telriren.editors.table.TableEditor {
    val parent: RowManager?
    override val rows: Rows
}

/**
 * The rows of a collection table.
 */
interface Rows : telriren.editors.table.Rows {
    override val state: Live<RowState>

    override fun all(): List<RowManager>

    override fun find(rowId: String): RowManager?

    override fun create(detached: Boolean): RowManager

    override fun delete(rowIds: List<String>): List<RowManager>
}

/**
 * The rows of a collection table at one moment.
 */
interface RowState : telriren.editors.table.RowState {
    override val all: List<RowManager>

    override fun displaying(): List<RowManager>
}

/**
 * A row of a collection table, with its nested tables.
 */
interface RowManager : telriren.editors.table.RowManager {
    val tables: Tables
}

/**
 * The nested tables of a collection row, one per child schema.
 */
interface Tables {
    fun all(): List<TableEditor>

    /** The nested table of the schema [id]. */
    fun find(id: String): TableEditor?
}
