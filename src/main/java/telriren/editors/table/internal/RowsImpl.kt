package telriren.editors.table.internal

import cinematic.MutableLive
import cinematic.mutableLiveOf
import telriren.Document
import telriren.IdentityGenerator
import telriren.editors.collection.TableFilter
import telriren.editors.collection.internal.TableFilterImpl
import telriren.editors.components.ComponentEditor
import telriren.editors.table.ColumnSorter
import telriren.editors.table.HiddenReason
import telriren.editors.table.Origin
import telriren.editors.table.RowManager
import telriren.editors.table.RowResult
import telriren.editors.table.RowState
import telriren.editors.table.Rows
import telriren.editors.table.TableEditor
import telriren.editors.table.utils.sort
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.table.Row
import telriren.table.TableComponent
import telriren.table.TableField
import telriren.table.internal.RowImpl
import wisdom.ResolutionResource
import wisdom.ast.Library

/** The id of the root-table row that holds the row of this manager id. */
internal fun String.getRootRowId(): String = substringBefore('/')

/**
 * The rows at one moment; [displaying] leaves out the rows hidden by filters and follows the sorter.
 */
internal open class RowStateImpl<M : RowManager>(override val all: List<M>, private val sorter: ColumnSorter?) : RowState {
    override fun displaying(): List<M> =
        all.filter { it.state.value.visibility.reason() != HiddenReason.FILTER }.let { rows -> sorter?.let { rows.sort(it) } ?: rows }
}

/**
 * Row operations over the table's live "value" list, in whose order the managers are listed; a
 * table field's "rowOrder" follows every change.
 */
internal abstract class AbstractRows<M : RowManager>(
    private val table: TableComponent,
    private val identity: IdentityGenerator,
) : Rows {
    private val managers = mutableMapOf<String, M>()

    /** The sorter of the filters last applied. */
    protected var sorter: ColumnSorter? = null

    /** A manager of [row]; a [detached] row is a form row outside the table. */
    protected abstract fun manager(row: Row, detached: Boolean): M

    /** Publishes the rows to the state. */
    protected abstract fun publish()

    /** [manager] was added at [index], after the row [after] when one was named. */
    protected abstract fun created(manager: M, index: Int, after: String?)

    protected abstract fun deleted(managers: List<M>)

    protected abstract fun moved(result: RowResult<Row>)

    /** The filter whose state [applyFilters] applies. */
    protected abstract fun filterOf(editor: TableEditor): TableFilter

    override fun all(): List<M> = table.value.map { row -> managers.getOrPut(row.id) { manager(row, false) } }

    override fun find(rowId: String): M? = all().find { it.row.id == rowId }

    /** A row over [map] in this table. */
    protected open fun rowOf(map: MutableMap<String, Any?>): Row = RowImpl(map, table.columns)

    /** A new row: empty when [detached], else with the columns' default values. */
    private fun newRow(detached: Boolean): Row {
        val cells = if (detached) mutableMapOf() else RowChangePayloadBuilder(table.columns).buildDefaultCells().toMap()
        return rowOf(mutableMapOf("_id" to identity.generate(), "cells" to cells))
    }

    override fun create(detached: Boolean): M =
        if (detached) manager(newRow(true), true) else insert(table.value.size, newRow(false), null)

    override fun appendAfter(rowId: String): M? {
        val index = table.value.indexOfFirst { it.id == rowId }
        if (index < 0) return null
        return insert(index + 1, newRow(false), rowId)
    }

    private fun insert(index: Int, row: Row, after: String?): M {
        table.value.add(index, row)
        changed()
        val manager = find(row.id)!!
        created(manager, index, after)
        return manager
    }

    override fun up(rowId: String): RowResult<Row> = move(rowId, -1)

    override fun down(rowId: String): RowResult<Row> = move(rowId, 1)

    private fun move(rowId: String, by: Int): RowResult<Row> {
        val rows = table.value
        val from = rows.indexOfFirst { it.id == rowId }
        val to = from + by
        val result = if (from < 0 || to !in rows.indices) RowResult(rows.getOrNull(from), -1) else {
            rows.add(to, rows.removeAt(from))
            changed()
            RowResult(rows[to], to)
        }
        moved(result)
        return result
    }

    override fun delete(rowIds: List<String>): List<M> {
        val deleted = all().filter { it.row.id in rowIds }
        table.value.removeAll { it.id in rowIds }
        deleted.forEach { managers.remove(it.row.id) }
        changed()
        deleted(deleted)
        return deleted
    }

    override fun applyFilters(editor: TableEditor): List<M> {
        val state = filterOf(editor).state.value
        sorter = state.sorter
        val (kept, failed) = all().filter { it.state.value.visibility.isVisible }
            .partition { manager -> state.filters.all { it.matches(manager.row) } }
        failed.forEach { it.setHidden(true, HiddenReason.FILTER, true) }
        publish()
        return kept
    }

    override fun disableFilters() {
        sorter = null
        all().filter { it.state.value.visibility.reason() == HiddenReason.FILTER }
            .forEach { it.setHidden(false, HiddenReason.FILTER, true) }
        publish()
    }

    /** Writes a table field's "rowOrder" from its rows and publishes them. */
    private fun changed() {
        (table as? TableField)?.toMap()?.set("rowOrder", table.value.mapTo(ArrayList()) { it.id })
        publish()
    }
}

/**
 * The rows of a table field; each change reaches the editor through its callbacks.
 */
internal class RowsImpl(
    private val table: TableComponent,
    document: Document,
    identity: IdentityGenerator,
    private val filters: TableFilterImpl,
    private val onAppendNotify: (RowManager, Origin) -> Unit,
    private val onDeleteNotify: (List<String>, Origin) -> Unit,
    private val onAddAfterNotify: (String, RowManager?, Origin) -> Unit,
    private val onMoveNotify: (RowResult<Row>, Origin) -> Unit,
    private val onRowChangeNotify: (String, ChangeEvent, Row) -> Unit,
    private val onNextFocused: () -> RowManager?,
    private val onPrevFocused: () -> RowManager?,
    dependents: () -> List<ComponentEditor>,
    resolver: ResolutionResource,
    library: Library?,
    dispatcher: EventDispatcher?,
) : AbstractRows<RowManager>(table, identity) {
    private val context = CellContext(document, identity, table.id, table.identifier, dependents, resolver, library, dispatcher)

    override val state: MutableLive<RowStateImpl<RowManager>> by lazy { mutableLiveOf(RowStateImpl(all(), null)) }

    override fun publish() {
        state.value = RowStateImpl(all(), sorter)
    }

    override fun manager(row: Row, detached: Boolean): RowManager = RowManagerImpl(
        row.id, row, table.id, context, if (detached) { _, _, _ -> } else onRowChangeNotify, onNextFocused, onPrevFocused,
    )

    override fun created(manager: RowManager, index: Int, after: String?) =
        if (after == null) onAppendNotify(manager, Origin.User) else onAddAfterNotify(after, manager, Origin.User)

    override fun deleted(managers: List<RowManager>) = onDeleteNotify(managers.map { it.row.id }, Origin.User)

    override fun moved(result: RowResult<Row>) = onMoveNotify(result, Origin.User)

    override fun filterOf(editor: TableEditor): TableFilter = filters
}
