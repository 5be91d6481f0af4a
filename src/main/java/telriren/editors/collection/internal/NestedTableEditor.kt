/*
 * Edits a table that sits inside a row of a collection: it tracks the table's visibility and its
 * rows, and emits row change events. Visibility arrives through setHiddenTo with a reason and
 * cascades to each row and to the tables inside those rows. Filter and manual hides outrank
 * conditional logic. Row create, change, delete and move callbacks are wired into the lazily built
 * NestedRowsImpl, which calls back here to update state, revalidate and notify with parentPath and
 * schemaId. Construction evaluates the table logic once in init.
 */
package telriren.editors.collection.internal

import telriren.Document
import telriren.IdentityGenerator
import telriren.collections.PageCollection
import telriren.editors.collection.CollectionEditor
import telriren.editors.collection.RowManager
import telriren.editors.collection.TableEditor
import telriren.editors.collection.TableFilter
import telriren.editors.collection.entries.RowEntry
import telriren.editors.components.ComponentEditor
import telriren.editors.table.Columns
import telriren.editors.table.HiddenReason
import telriren.editors.table.Origin
import telriren.editors.table.RowResult
import telriren.editors.table.RowVisibility
import telriren.editors.table.notify
import telriren.editors.table.internal.AbstractTableEditor
import telriren.editors.table.internal.ColumnsImpl
import telriren.editors.table.internal.TableConditionEvaluator
import telriren.editors.utils.getLocalTimeZone
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.table.Cell
import telriren.table.Row
import telriren.table.TableComponent
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * The starting hidden flag passed to the base class is this component's entry in initialHiddenMap,
 * or false when the component id is absent.
 */
internal class NestedTableEditor(
    override var id: String,
    private val host: CollectionEditor,
    override val component: TableComponent,
    override val parent: RowManager? = null,
    private val identity: IdentityGenerator,
    private val initialHiddenMap: Map<String, Boolean>,
    private val next: () -> RowManager?,
    private val prev: () -> RowManager?,
    private val setRowHidden: (String) -> Unit,
    private val setTableHidden: (String) -> Unit,
    private val onAppend: (String, RowManager, Int) -> Unit,
    private val resolve: (String, ResolveType) -> Unit,
    document: Document,
    pages: PageCollection,
    onChange: ((ChangeEvent) -> Unit)?,
    dependents: () -> List<ComponentEditor>,
    resolver: ResolutionResource,
    library: Library? = null,
    dispatcher: EventDispatcher? = null
) : AbstractTableEditor(
    component,
    initialHiddenMap[component.id] ?: false,
    document,
    pages,
    onChange,
    host.identifier,
    host.id,
    dispatcher,
    dependents,
    resolver,
    library
), TableEditor {

    override val columns: Columns by lazy {
        ColumnsImpl(component.columns, component.columnsOrder)
    }
    override val filters: TableFilter by lazy {
        // The filter is scoped to this one table, since the table supplier returns only this
        // editor.
        TableFilterImpl(component, host.root(), { listOf(this) }, identity)
    }

    /**
     * Rows are bound to this editor's private callbacks, so every row create, delete, move or cell
     * change flows back into the state kept here.
     */
    override val rows: NestedRowsImpl by lazy {
        NestedRowsImpl(
            host = host,
            document = document,
            pages = pages,
            table = this,
            identity = identity,
            next = next,
            schemaParent = parent,
            setRowHidden = setRowHidden,
            setTableHidden = setTableHidden,
            initialHiddenMap = initialHiddenMap,
            prev = prev,
            onAppend = onAppend,
            onCreate = this::onCreate,
            onDelete = this::onDelete,
            onMove = this::onMove,
            onRowChange = this::onRowChange,
            onChange = onChange,
            resolve = resolve,
            dependents = dependents,
            resolver = resolver,
            library = library,
        )
    }

    private val conditionEvaluator: TableConditionEvaluator by lazy {
        // Conditions are evaluated against cells of the parent row, through getCell.
        TableConditionEvaluator(::getCell)
    }

    /**
     * The lazy delegates above are declared before this block, so they already exist when
     * resolveConditions touches the rows or the evaluator here.
     */
    init {
        // For:
        // 1. decide table visible or not
        // 2. for table in row: decide row visible or not
        // 3. for table in row: decide rows inside table visible or not
        resolveConditions()
    }

    /**
     * Schema path in dot-notation: parent row index and table identifier,
     * prefixed by the path of the parent table when it is nested too.
     */
    private val parentPath: String get() = run {
        // Yields an empty path when there is no parent row, or when the host's entries hold no
        // RowEntry for that row.
        val parentManager = parent ?: return@run ""
        val parentEntry = host.state.value.entries
            .filterIsInstance<RowEntry>()
            .find { it.manager.row.id == parentManager.row.id }
            ?: return@run ""
        val parentTable = parentEntry.table
        // Entry numbers are 1-based, so row number 3 gives index 2 and a path like "2.tableId".
        val parentRowIndex = parentEntry.number - 1
        val tableFieldId = component.identifier

        // For a parent table that is not nested, the path stops at that row. Otherwise it
        // recurses, so a grandparent path "0.outer" gives "0.outer.2.inner".
        if (parentTable.parent == null || parentTable !is NestedTableEditor) {
            "$parentRowIndex.$tableFieldId"
        } else {
            val grandParentPath = parentTable.parentPath
            if (grandParentPath.isNotEmpty()) "$grandParentPath.$parentRowIndex.$tableFieldId"
            else "$parentRowIndex.$tableFieldId"
        }
    }

    /**
     * A table without a parent row has no cells to read, so every lookup returns null.
     */
    override fun getCell(column: String): Cell? {
        return parent?.let { manager ->
            manager.row.cells.find(column)
        }
    }

    override fun setHiddenTo(value: Boolean, reason: HiddenReason, liveUpdate: Boolean) {
        when (reason) {
            HiddenReason.CONDITIONAL_LOGIC -> setHiddenToFromConditions(value, liveUpdate)
            HiddenReason.FILTER -> setHiddenToFromFilters(value, liveUpdate)
            HiddenReason.MANUAL -> setHiddenToFromManual(value)
        }
    }

    /**
     * Special method to set hidden flag for nested table from manual actions
     * To apply hidden to all rows and tables depend on it rows
     */
    private fun setHiddenToFromManual(value: Boolean) {
        // A manual hide applies whatever the current reason is. It notifies setTableHidden and
        // pushes to rows with liveUpdate true, whatever liveUpdate the caller passed.
        setHidden(value)
        val visibility =
            if (value) RowVisibility.Hidden(HiddenReason.MANUAL) else RowVisibility.Visible
        state.value = state.value.copy(visibility = visibility)
        setTableHidden(id)
        for (row in rows.state.value.all) {
            row.setHidden(
                hidden = value,
                hiddenReason = HiddenReason.MANUAL,
                liveUpdate = true
            )
            for (table in row.tables.all()) {
                table.setHiddenTo(
                    value = value,
                    reason = HiddenReason.MANUAL,
                    liveUpdate = true
                )
            }
        }
    }

    private fun setHiddenToFromConditions(value: Boolean, liveUpdate: Boolean) {
        // Only a table that is visible or already hidden by conditional logic is changed by this
        // path.
        val currentReason = state.value.visibility.reason()
        // Ignore schema logic value because filters and manual hides have priority
        if (currentReason == HiddenReason.FILTER || currentReason == HiddenReason.MANUAL) return
        setHidden(value)
        val visibility =
            if (value) RowVisibility.Hidden(HiddenReason.CONDITIONAL_LOGIC) else RowVisibility.Visible
        state.value = state.value.copy(visibility = visibility)
        if (liveUpdate) setTableHidden(id)

        for (row in rows.state.value.all) {
            // Skip rows hidden by filters
            val rowReason = row.state.value.visibility.reason()
            // Rows hidden by a filter keep their state; conditional logic neither hides nor
            // reveals them.
            if (rowReason == HiddenReason.FILTER) continue

            if (value) {
                row.setHidden(true, HiddenReason.CONDITIONAL_LOGIC, liveUpdate)
                for (t in row.tables.all()) {
                    t.setHiddenTo(true, HiddenReason.CONDITIONAL_LOGIC, liveUpdate)
                }
            } else {
                // When revealing, nested tables are not simply shown: each re-evaluates its own
                // logic. A null result, meaning no logic or no initial entry, counts as visible.
                row.setHidden(false, HiddenReason.CONDITIONAL_LOGIC, liveUpdate)
                for (t in row.tables.all()) {
                    if (t is NestedTableEditor) {
                        t.setHiddenTo(t.shouldHideSchema() ?: false, HiddenReason.CONDITIONAL_LOGIC, liveUpdate)
                    }
                }
            }
        }
    }

    private fun setHiddenToFromFilters(value: Boolean, liveUpdate: Boolean) {
        // Unlike the other two paths, this one changes only the state's visibility and does not
        // call setHidden.
        val currentReason = state.value.visibility.reason()
        // Ignore filter value while hidden by schema logic
        if (currentReason == HiddenReason.CONDITIONAL_LOGIC) return
        val visibility =
            if (value) RowVisibility.Hidden(HiddenReason.FILTER) else RowVisibility.Visible
        state.value = state.value.copy(visibility = visibility)
        if (liveUpdate) setTableHidden(id)

        for (row in rows.state.value.all) {
            // Skip rows hidden by schema logic
            val rowReason = row.state.value.visibility.reason()
            // Rows hidden by conditional logic stay hidden and untouched by the filter.
            if (rowReason == HiddenReason.CONDITIONAL_LOGIC) continue

            if (value) {
                row.setHidden(true, HiddenReason.FILTER, liveUpdate)
                for (t in row.tables.all()) {
                    t.setHiddenTo(true, HiddenReason.FILTER, liveUpdate)
                }
            } else {
                row.setHidden(false, HiddenReason.FILTER, liveUpdate)
                for (t in row.tables.all()) {
                    if (t is NestedTableEditor) {
                        // The filter's hide is lifted first; the table's own logic then decides
                        // under its own reason.
                        t.setHiddenTo(false, HiddenReason.FILTER, liveUpdate)
                        // A null result leaves the table shown as the filter left it.
                        t.shouldHideSchema()?.let { t.setHiddenTo(it, HiddenReason.CONDITIONAL_LOGIC, liveUpdate) }
                    }
                }
            }
        }
    }

    private fun shouldHideSchema(): Boolean? {
        // Returns null when the table has no logic or its id is missing from initialHiddenMap.
        // Callers then skip any change.
        val logic = component.tableLogic ?: return null
        val initialHidden = initialHiddenMap[component.id] ?: return null

        // The evaluator is given both the current hidden state and the initial one, so its verdict
        // can depend on either.
        return conditionEvaluator.evaluateConditions(
            logic,
            state.value.visibility.isHidden,
            initialHidden
        )
    }

    override fun resolveConditions() {
        // Without logic or an initial entry, nothing is changed.
        val hidden = shouldHideSchema() ?: return
        // The result always goes through the conditional logic path, which leaves a table hidden
        // by a filter or by hand as it is.
        setHiddenTo(value = hidden, reason = HiddenReason.CONDITIONAL_LOGIC, liveUpdate = true)

        // Rows and tables are updated in setHiddenTo
    }

    // Emit changes
    private fun onCreate(row: RowManager, index: Int, origin: Origin) {
        // The new row is inserted at the given position before any later step reads the list.
        val rows = state.value.rows.toMutableList()
        rows.add(index, row)
        state.value = state.value.copy(rows = rows)

        // A row added to a hidden table inherits the same hide and reason, with conditional logic
        // assumed when none is recorded. liveUpdate is false because onAppend below pushes the row
        // anyway.
        val visibility = state.value.visibility
        if (visibility.isHidden) {
            val reason = visibility.reason() ?: HiddenReason.CONDITIONAL_LOGIC
            row.setHidden(visibility.isHidden, reason, false)
            for (t in row.tables.all()) { t.setHiddenTo(visibility.isHidden, reason, false) }
        } else {
            // In a visible table, the row's nested tables decide their own visibility.
            for (t in row.tables.all()) { t.resolveConditions() }
        }

        // Validate and notify state
        val errors = validate(rows)
        state.value = state.value.copy(validity = errors)
        row.validate()

        // To realtime update rows in UI
        onAppend(id, row, index)

        if (origin.notify) {
            val value = buildRowCreateChangeValue(row, index, true).apply {
                put("parentPath", parentPath)
                put("schemaId", component.id)
            }
            notifyChange(value, "field.value.rowCreate")
        }
    }

    private fun onRowChange(columnId: String, change: ChangeEvent, sourceRow: Row) {
        // If table has date column but time zone not set
        // Set local time zone when change row
        if (sourceRow.timeZone?.isEmpty() ?: true && sourceRow.cells.date(columnId) != null) {
            sourceRow.timeZone = getLocalTimeZone().id
        }

        // Notify
        for (log in change.changelogs) {
            val value = buildRowUpdateChangeValue(columnId, sourceRow, log).apply {
                put("parentPath", parentPath)
                put("schemaId", component.id)
            }
            notifyChange(value, "field.value.rowUpdate")
        }

        // Validate
        val rowManager = rows.find(sourceRow.id) ?: return
        val tables = rowManager.tables.all()
        // A cell change can flip a nested table's logic, so all nested tables re-resolve when any
        // of them has logic. The row is validated in both branches.
        val hasTableLogic = tables.any { it.component.tableLogic != null }
        if (hasTableLogic) {
            for (t in tables) {
                t.resolveConditions()
            }
            rowManager.validate()
        } else {
            rowManager.validate()
        }
    }

    private fun onDelete(rowsToDelete: List<RowManager>, origin: Origin) {
        // Delete events are emitted before the rows leave the state.
        if (origin.notify) {
            for (row in rowsToDelete) {
                val value = buildRowDeleteChangeValue(row).apply {
                    put("parentPath", parentPath)
                    put("schemaId", component.id)
                }
                notifyChange(value, "field.value.rowDelete")
            }
        }

        // Update state and validate

        val rows = state.value.rows - rowsToDelete.toSet()
        val errors = validate(rows)
        state.value = state.value.copy(validity = errors, rows = rows)
        // The host recomputes dependent values once the deletion is recorded.
        host.updateDependentsValues()
    }

    private fun onMove(result: RowResult<Row>, origin: Origin) {
        // A negative index means no move took place, so no event is sent and the order is kept.
        if (result.index < 0) return

        if (origin.notify) {
            val value = buildRowMoveChangeValue(result.row, result.index).apply {
                put("parentPath", parentPath)
                put("schemaId", component.id)
            }
            notifyChange(value, "field.value.rowMove")
        }

        // The row list is rebuilt in the component's rowOrder. Ids with no matching manager are
        // dropped, and managers whose id is absent from rowOrder fall out of the list.
        val rowsRefs = component.rowOrder.mapNotNull { id ->
            state.value.rows.find { it.row.id == id }
        }
        state.value = state.value.copy(rows = rowsRefs)
    }
}
