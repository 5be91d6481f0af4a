package telriren.editors.collection.internal

import telriren.editors.collection.RowManager
import telriren.editors.collection.TableEditor
import telriren.editors.collection.entries.LazyEntry
import telriren.editors.collection.entries.RowEntry
import telriren.editors.collection.entries.TableEntry
import telriren.editors.table.RowResult
import telriren.table.Row
import telriren.tools.validation.Valid

// The operations on a collection's tree of entries. Each one that changes the entries publishes
// them and rebuilds the editor's indexes.

private fun CollectionEditorImpl.publish(entries: List<LazyEntry>) {
    state.value = state.value.copy(entries = entries)
    rebuildEntryIndexes()
}

/** The index after the entry at [index] and the deeper entries under it. */
private fun List<LazyEntry>.endOf(index: Int): Int {
    var end = index + 1
    while (end < size && this[end].level > this[index].level) end++
    return end
}

/**
 * Where the row at [index] of [table]'s rows goes: before the entry of the first row after it that
 * shows, else after the table's last row entry. Rows a filter hides have no entry.
 */
private fun List<LazyEntry>.rowPosition(table: TableEditor, index: Int): Int {
    val rows = indices.filter { (this[it] as? RowEntry)?.table?.id == table.id }
    val next = table.component.value.drop(index + 1).firstNotNullOfOrNull { row ->
        rows.find { (this[it] as RowEntry).manager.row.id == row.id }
    }
    return next ?: rows.lastOrNull()?.let(::endOf) ?: (indexOfFirst { it is TableEntry && it.id == table.id } + 1)
}

private fun tableEntry(table: TableEditor, level: Int) = TableEntry(
    level, table, expanded = true, hidden = table.state.value.visibility.isHidden, valid = table.state.value.validity is Valid,
)

/** The index of the entry of [entry]'s kind and id. */
private inline fun <reified E : LazyEntry> List<LazyEntry>.indexOf(entry: E) = indexOfFirst { it is E && it.id == entry.id }

/** Replaces the entry of [entry]'s kind and id by [change] of it. */
private inline fun <reified E : LazyEntry> CollectionEditorImpl.replace(entry: E, change: (E) -> E) {
    val entries = state.value.entries.toMutableList()
    val index = entries.indexOf(entry)
    if (index < 0) return
    entries[index] = change(entries[index] as E)
    publish(entries)
}

/** Shows the nested tables of the row, each expanded with its rows. */
internal fun CollectionEditorImpl.expand(entry: RowEntry) = expand(entry) { row ->
    listOf(row.copy(expanded = true)) + row.manager.tables.all().flatMap { tableEntry(it, row.level + 1).expanded() }
}

/** Shows the rows of the table. */
internal fun CollectionEditorImpl.expand(entry: TableEntry) = expand(entry) { it.copy(expanded = true).expanded() }

/** Replaces the collapsed entry of [entry]'s kind and id by [expanded] of it. */
private inline fun <reified E : LazyEntry> CollectionEditorImpl.expand(entry: E, expanded: (E) -> List<LazyEntry>) {
    val entries = state.value.entries.toMutableList()
    val index = entries.indexOf(entry)
    val current = entries.getOrNull(index) as? E ?: return
    if (current.expanded) return
    entries.removeAt(index)
    entries.addAll(index, expanded(current))
    publish(entries)
}

/** Hides the entries under [entry]. */
internal fun CollectionEditorImpl.collapse(entry: LazyEntry) {
    val entries = state.value.entries.toMutableList()
    val index = entries.indexOfFirst { it::class == entry::class && it.id == entry.id }
    if (index < 0) return
    entries.subList(index + 1, entries.endOf(index)).clear()
    entries[index] = when (val e = entries[index]) {
        is RowEntry -> e.copy(expanded = false)
        is TableEntry -> e.copy(expanded = false)
    }
    publish(entries)
}

/** The entries without those of [managers]' rows and the entries under them. */
internal fun CollectionEditorImpl.removeRows(managers: List<RowManager>): MutableList<LazyEntry> {
    val entries = state.value.entries.toMutableList()
    managers.forEach { manager ->
        val index = entries.indexOfFirst { it is RowEntry && it.manager.id == manager.id }
        if (index >= 0) entries.subList(index, entries.endOf(index)).clear()
    }
    return entries
}

/** Numbers the rows of table [tableId] from 1 in their order. */
internal fun updateRowNumbers(entries: MutableList<LazyEntry>, tableId: String) {
    var number = 0
    entries.indices.forEach { i ->
        val e = entries[i]
        if (e is RowEntry && e.table.id == tableId) entries[i] = e.copy(number = ++number)
    }
}

/** Moves the moved row's entry, with the entries under it, to its new index in its table. */
internal fun CollectionEditorImpl.moveRowToIndex(entry: TableEntry, result: RowResult<Row>) {
    val row = result.row ?: return
    if (result.index < 0) return
    val entries = state.value.entries.toMutableList()
    val from = entries.indexOfFirst { it is RowEntry && it.table.id == entry.table.id && it.manager.row.id == row.id }
    if (from < 0) return
    val moved = entries.subList(from, entries.endOf(from))
    val block = moved.toList()
    moved.clear()
    entries.addAll(entries.rowPosition(entry.table, result.index), block)
    updateRowNumbers(entries, entry.table.id)
    publish(entries)
}

/** Adds the entry of a new row at [index] of table [tableId], when that table's rows show. */
internal fun CollectionEditorImpl.insertRowAtPosition(tableId: String, manager: RowManager, index: Int) {
    val entries = state.value.entries.toMutableList()
    val tableIndex = entries.indexOfFirst { it is TableEntry && it.id == tableId }
    val table = entries.getOrNull(tableIndex) as? TableEntry ?: return
    if (!table.expanded) return
    entries.add(entries.rowPosition(table.table, index), RowEntry(manager, table.table, table.level + 1, 0))
    entries[tableIndex] = table.copy(valid = table.table.state.value.validity is Valid)
    updateRowNumbers(entries, tableId)
    publish(entries)
}

/** Takes the row's hidden flag from its manager. */
internal fun CollectionEditorImpl.setHidden(entry: RowEntry) =
    replace(entry) { it.copy(hidden = it.manager.state.value.visibility.isHidden) }

/** Takes the table's hidden flag from its editor. */
internal fun CollectionEditorImpl.setHidden(entry: TableEntry) =
    replace(entry) { it.copy(hidden = it.table.state.value.visibility.isHidden) }

/** Takes the row's valid flag from its manager. */
internal fun CollectionEditorImpl.updateRowValidity(entry: RowEntry) =
    replace(entry) { it.copy(valid = it.manager.state.value.validity is Valid) }
