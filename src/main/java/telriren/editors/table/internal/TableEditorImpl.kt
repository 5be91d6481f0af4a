/*
 * Keeps a table editor's row list, validity and column visibility in step with changes to its
 * rows. Its private handlers are passed to the rows collection as callbacks for append,
 * insert-after, move, delete and cell change. Each handler may send a change record through
 * notifyChange when the origin asks for notification, then replaces the state snapshot and
 * refreshes dependent editors. Columns, rows and filters are built lazily on first access, and the
 * rows collection pulls in the filters when it is built.
 */
package telriren.editors.table.internal

import telriren.Document
import telriren.IdentityGenerator
import telriren.collections.PageCollection
import telriren.editors.collection.internal.TableFilterImpl
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.ColumnConditionEvaluator
import telriren.editors.table.Columns
import telriren.editors.table.Origin
import telriren.editors.table.RowManager
import telriren.editors.table.RowResult
import telriren.editors.table.TableEditor
import telriren.editors.table.notify
import telriren.editors.utils.localTimeZone
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.table.Cell
import telriren.table.Row
import telriren.table.TableComponent
import wisdom.ResolutionResource
import wisdom.ast.Library

internal class TableEditorImpl(
    override val component: TableComponent,
    private val identity: IdentityGenerator,
    document: Document,
    pages: PageCollection,
    onChange: ((ChangeEvent) -> Unit)?,
    dependents: () -> List<ComponentEditor>,
    resolver: ResolutionResource,
    library: Library?,
    dispatcher: EventDispatcher?
) : AbstractTableEditor(
    component = component,
    initialHidden = component.hidden,
    document = document,
    pages = pages,
    onChange = onChange,
    identifier = component.identifier,
    fieldId = component.id,
    dispatcher = dispatcher,
    dependents = dependents,
    resolver = resolver,
    library = library
), TableEditor {

    override val columns: Columns by lazy {
        ColumnsImpl(columns = component.columns, order = component.columnsOrder)
    }

    override val rows: RowsImpl by lazy {
        RowsImpl(
            table = component,
            document = document,
            identity = identity,
            filters = filters,
            onAppendNotify = ::onAppendRow,
            onDeleteNotify = ::onDelete,
            onAddAfterNotify = ::onAddAfter,
            onMoveNotify = ::onMove,
            onRowChangeNotify = ::onRowChange,
            onNextFocused = ::next,
            onPrevFocused = ::prev,
            dependents = dependents,
            resolver = resolver,
            library = library,
            dispatcher = dispatcher,
        )
    }

    override fun getCell(column: String): Cell? {
        return null
    }

    /**
     * After each filtering pass the selection is cleared, so no selected row stays selected while
     * the filter hides it.
     */
    override val filters: TableFilterImpl by lazy {
        TableFilterImpl(
            schema = component,
            root = this,
            identity = identity,
            afterFiltering = { unselectAll() }, getEditors = { listOf(this) }
        )
    }

    /**
     * Validity is computed once at construction, before any row callback has changed the state.
     */
    init {
        state.value = state.value.copy(validity = validate())
    }

    private fun onRowChange(columnId: String, changeEvent: ChangeEvent, row: Row) {

        // A row gets the local time zone the first time a date cell in this column has a value. A
        // row that already carries a zone keeps it.
        if (row.timeZone == null && row.cells.date(columnId) != null) {
            row.timeZone = localTimeZone.id
        }

        // One rowUpdate notification is sent per changelog entry, and conditions are re-resolved
        // only once, after all of them.
        changeEvent.changelogs.forEach { changeLog ->
            val change = buildRowUpdateChangeValue(
                columnId = columnId,
                row = row,
                changeLog = changeLog
            )

            notifyChange(
                change = change,
                path = "field.value.rowUpdate"
            )
        }

        resolveConditions()
    }

    private fun onAppendRow(manager: RowManager, origin: Origin) {

        // Appending the same row twice does nothing: a manager whose row id is already in state is
        // skipped, with no notification and no state change.
        val currentIds = state.value.rows.map { it.row.id }

        if (currentIds.contains(manager.row.id)) {
            return
        }

        if (origin.notify) {
            // The index is the current size, which is the slot the row takes at the end. With
            // three rows, the create change carries index 3.
            val change = buildRowCreateChangeValue(
                rowManager = manager,
                index = state.value.rows.size
            )
            notifyChange(
                change = change,
                path = "field.value.rowCreate"
            )
        }

        val updatedRows = state.value.rows + manager
        state.value = state.value.copy(validity = validate(updatedRows), rows = updatedRows)
        updateDependentsValues()
    }

    private fun onMove(rowResult: RowResult<Row>, origin: Origin) {
        // A negative index means no position was found, so the handler sends nothing and leaves
        // the order as it is.
        if (rowResult.index < 0) {
            return
        }

        if (origin.notify) {
            val change = buildRowMoveChangeValue(rowResult.row, rowResult.index)
            notifyChange(
                change = change,
                path = "field.value.rowMove"
            )
        }

        // The state order is rebuilt from component.value by matching row ids. Rows with no
        // manager, and managers whose row is absent from component.value, are both dropped.
        val rows = component.value.mapNotNull { r ->
            state.value.rows.firstOrNull { it.row.id == r.id }
        }

        state.value = state.value.copy(rows = rows)
        updateDependentsValues()
    }

    private fun onDelete(keys: List<String>, origin: Origin) {

        // Keys that match no row are ignored. Delete notifications go out in current state order,
        // before the state is replaced.
        val deletedRows = state.value.rows.filter {
            keys.contains(it.row.id)
        }

        val updatedRows = state.value.rows - deletedRows.toSet()

        if (origin.notify) {
            deletedRows.forEach { rowEditor ->
                notifyChange(
                    change = buildRowDeleteChangeValue(rowEditor),
                    path = "field.value.rowDelete"
                )
            }
        }

        state.value = state.value.copy(
            validity = validate(updatedRows),
            rows = updatedRows
        )
        unselectAll()
        updateDependentsValues()
    }

    private fun onAddAfter(id: String, manager: RowManager?, origin: Origin) {
        // A null manager exits early, so even the dependents refresh is skipped.
        if (manager == null) {
            return
        }

        val index = state.value.rows.indexOfFirst { it.row.id == id }

        // If the anchor id is missing, nothing is inserted or notified, but dependents are still
        // refreshed below. An anchor at index 1 puts the new row at index 2.
        if (index != -1) {
            val updatedRows = state.value.rows.toMutableList()
            updatedRows.add(index + 1, manager)

            if (origin.notify) {
                notifyChange(
                    change = buildRowCreateChangeValue(manager, index + 1),
                    path = "field.value.rowCreate"
                )
            }

            state.value = state.value.copy(validity = validate(updatedRows), rows = updatedRows)
            unselectAll()
        }
        updateDependentsValues()
    }

    // Each column's hidden flag at load, which its logic falls back to.
    private val initialColumnsHidden = component.columns.associate { it.id to it.hidden }

    /**
     * The base conditions resolve first. After that, each column that has logic gets its hidden
     * flag recomputed, and columns without logic keep theirs.
     */
    override fun resolveConditions() {
        super.resolveConditions()
        // Field ids are looked up among the document's fields, and an unknown id yields null.
        val evaluator = ColumnConditionEvaluator { id -> document.fields.find { it.id == id } }
        component.columns.forEach { column ->
            val logic = column.logic ?: return@forEach
            // The evaluator gets the column's current hidden flag and its flag at load. A column
            // missing from the load map falls back to false.
            val hidden = evaluator.evaluateConditions(logic, column.hidden, initialColumnsHidden[column.id] ?: false)
            // The result is written under the "hidden" key of the map returned by column.toMap().
            @Suppress("UNCHECKED_CAST")
            (column.toMap() as MutableMap<String, Any?>)["hidden"] = hidden
        }
    }
}
