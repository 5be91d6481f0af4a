package telriren.editors.collection.entries

import telriren.editors.collection.RowManager
import telriren.editors.collection.TableEditor
import telriren.tools.validation.Valid

/**
 * One line of a collection's tree of entries: a table or a row, at its depth [level].
 */
sealed interface LazyEntry {
    val id: String
    val level: Int

    /** Whether the entries under it show. */
    val expanded: Boolean
}

/**
 * A table in the tree; its id is the table's.
 */
data class TableEntry(
    override val level: Int,
    val table: TableEditor,
    override val expanded: Boolean,
    val hidden: Boolean,
    val valid: Boolean,
) : LazyEntry {
    override val id: String get() = table.id

    /** This entry, then an entry for each displayed row, numbered from 1. */
    fun expanded(): List<LazyEntry> =
        listOf(this) + table.rows.state.value.displaying().mapIndexed { i, row -> RowEntry(row, table, level + 1, i + 1) }
}

/**
 * A row in the tree, [number]ed from 1 in its table; its id is the manager's.
 */
data class RowEntry(
    override val id: String,
    override val level: Int,
    val number: Int,
    override val expanded: Boolean,
    val hidden: Boolean,
    val valid: Boolean,
    val table: TableEditor,
    val manager: RowManager,
) : LazyEntry {
    /** The collapsed entry of [manager], with its state's flags. */
    constructor(manager: RowManager, table: TableEditor, level: Int, number: Int) : this(
        manager.id, level, number, false, manager.state.value.visibility.isHidden,
        manager.state.value.validity is Valid, table, manager,
    )
}
