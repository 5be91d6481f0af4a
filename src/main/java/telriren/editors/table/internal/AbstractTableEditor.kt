/*
 * Holds the shared logic of a table editor as two live values: the editor state (validity, rows,
 * the row open in the form, and visibility) and, kept apart from it, the list of selected row ids.
 * Selection is tracked by row id, and rows are looked up again in the state's row list when they
 * are needed. edit() fills the form from the selection, submit() copies the form row into each
 * selected row, and close() clears the form. next() and prev() move the form along the state's
 * rows, and goto() checks the row's visibility before it publishes a target. Change-log maps are
 * built by a TableChangeLogBuilder, which is made from the component's columns the first time it
 * is used.
 */
package telriren.editors.table.internal

import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl
import telriren.Document
import telriren.collections.PageCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractComponentEditor
import telriren.editors.document.GotoConfig
import telriren.editors.document.GotoRowTarget
import telriren.editors.document.NavResponse
import telriren.editors.table.HiddenReason
import telriren.editors.table.Origin
import telriren.editors.table.RowManager
import telriren.editors.table.RowVisibility
import telriren.editors.table.Selection
import telriren.editors.table.TableEditor
import telriren.editors.utils.Submission
import telriren.events.ChangeEvent
import telriren.events.ChangeLog
import telriren.events.EventDispatcher
import telriren.table.Cell
import telriren.table.Row
import telriren.table.TableComponent
import telriren.tools.validation.ComponentInvalid
import telriren.tools.validation.ComponentValid
import telriren.tools.validation.ComponentValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Abstract base implementation of [TableEditor] that provides common functionality
 * for table editors.
 *
 * This class handles:
 * - Row visibility
 * - Validation
 * - Row selection
 * - Form editing and submission
 * - State management via [MutableLive]
 * - Change log values for row create, move, delete and update
 *
 * @property component The [TableComponent] model being edited
 */
internal abstract class AbstractTableEditor(
    override val component: TableComponent,
    initialHidden: Boolean,
    document: Document,
    pages: PageCollection,
    onChange: ((ChangeEvent) -> Unit)?,
    identifier: String,
    fieldId: String,
    dispatcher: EventDispatcher?,
    dependents:() -> List<ComponentEditor>,
    resolver: ResolutionResource,
    library: Library?
) : AbstractComponentEditor(
    document = document,
    pages = pages,
    component = component,
    { /* Validity results need no extra handling here */ },
    onChange = onChange,
    identifier = identifier,
    fieldId = fieldId,
    dispatcher = dispatcher,
    dependents = dependents,
    resolver = resolver,
    library = library
), TableEditor {

    // Lazy, so component.columns is read only when the first change-log value is built.
    private val changeLogBuilder: TableChangeLogBuilder by lazy {
        TableChangeLogBuilder(component.columns)
    }

    // ========================================
    // State Management using MutableLive
    // ========================================

    override val state: MutableLive<TableEditorStateImpl> by lazy {
        // Built on first access, so validate() sees the rows displayed at that moment. The form
        // starts as null, and initialHidden becomes Hidden(CONDITIONAL_LOGIC).
        MutableLiveImpl(TableEditorStateImpl(
            validate(),
            rows.state.value.all,
            null,
            if (initialHidden) RowVisibility.Hidden(HiddenReason.CONDITIONAL_LOGIC) else RowVisibility.Visible,
        ), DEFAULT_HISTORY_CAPACITY)
    }

    // Selected ids start empty and live outside state, so a change in selection leaves the editor
    // state untouched.
    override val selectedRowIds: MutableLive<List<String>> by lazy {
        MutableLiveImpl(listOf(), DEFAULT_HISTORY_CAPACITY)
    }

    // ========================================
    // Visibility
    // ========================================

    override fun setHiddenTo(
        value: Boolean,
        reason: HiddenReason,
        liveUpdate: Boolean
    ) {
        // Hides the editor first, then passes the same flag, reason and liveUpdate to every row in
        // the row list, not only the displayed rows.
        setHidden(value)
        rows.state.value.all.forEach { row -> row.setHidden(value, reason, liveUpdate) }
        // copy keeps validity, rows and form, and changes only visibility.
        state.value = state.value.copy(
            visibility = if(value) RowVisibility.Hidden(reason) else RowVisibility.Visible,
        )

    }

    /**
     * Retrieves a cell value for the given column.
     *
     * @param column The column to retrieve the cell value for.
     * @return The cell value or null if not found
     */
    abstract fun getCell(column: String): Cell?

    // ========================================
    // Validation
    // ========================================

    override fun validate(): ComponentValidity {
        // Only rows returned by displaying() count, so a required table whose rows are none of
        // them is reported invalid.
        return validate(rows.state.value.displaying())
    }

    internal fun validate(rows: List<RowManager>): ComponentValidity
    {
        // This is the only rule: a required component with zero rows is invalid with one message
        // naming its title. Any other case is valid, whatever the rows contain.
        return if (component.required && rows.isEmpty()) {
            ComponentInvalid(component, page.id, listOf("Component ${component.title} is required"))
        } else {
            ComponentValid.empty(component, page.id)
        }
    }

    // ========================================
    // Selection Management
    // ========================================

    override fun isMulti(): Boolean = !filters.state.value.isActive

    // Returns the item once it is selected, or null for a null item. When isMulti() is false, the
    // earlier selection is cleared first. For example, with [a] selected and a filter active,
    // selecting b gives [b]; with no filter it gives [a, b].
    override fun select(item: RowManager?, origin: Origin): RowManager? {
        if (item == null) return null
        // This early return keeps the id list free of duplicates.
        if (selectedRowIds.value.contains(item.row.id)) return item // Already selected
        if (!isMulti()) unselectAll()
        selectedRowIds.value = selectedRowIds.value.plus(item.row.id)
        return item
    }

    // Returns null both for a null item and for a row that was not selected.
    override fun unselect(item: RowManager?, origin: Origin): RowManager? {
        if (item == null) return null
        if (!selectedRowIds.value.contains(item.row.id)) return null // Not selected
        selectedRowIds.value = selectedRowIds.value.minus(item.row.id)
        return item
    }

    // Replaces the selection with the id of every row in state, not only the displayed rows.
    override fun selectAll() {
        selectedRowIds.value = state.value.rows.map { it.row.id }
    }

    // origin is not used here; the list is simply emptied.
    override fun unselectAll(origin: Origin) {
        selectedRowIds.value = listOf()
    }

    // ========================================
    // Editing & Form
    // ========================================

    override fun edit() {
        // No selection closes the form. One id opens that row's manager, or null if the id is no
        // longer in state.rows. Two or more ids open a new row as a shared form.
        val selection = selectedRowIds.value
        if (selection.isEmpty()) close()
        else if (selection.size <= 1) {
            val rowManager = state.value.rows.firstOrNull { row -> selection.contains(row.row.id) }
            state.value = state.value.copy(
                form = rowManager
            )
        } else {
            // The created row serves as one blank form whose values are later copied into every
            // selected row.
            val rowManager = rows.create(true)
            state.value = state.value.copy(
                form = rowManager
            )
        }
    }

    /**
     * Submits the form data to the selected rows.
     *
     * @param update Receives the progress of the submission.
     */
    override fun submit(update: (Submission) -> Unit) {
        // With no open form, submit closes and returns without ever calling update.
        val rowManager = state.value.form
        if (rowManager == null) {
            close()
            return
        }
        val existing = state.value.rows
        val selectedIds = selectedRowIds.value
        // Ids are resolved against state.rows in row order. For two selected rows, update receives
        // Submitting(0, 2), Submitting(1, 2), then Submitted(2).
        val selected = existing.filter { row -> selectedIds.contains(row.row.id) }
        var index = 0
        selected.forEach { row ->
            update(Submission.Submitting(index, selectedIds.size))
            rowManager.copyInto(row)
            index++
        }
        update(Submission.Submitted(selectedIds.size))
        // The form is cleared after each submit, but the selection is kept.
        close()
    }

    override fun close() {
        state.value = state.value.copy(
            form = null
        )
    }

    protected fun next(): RowManager? {
        val current = state.value.form
        // If the form is null or its row is not found, index is -1, so next() opens row 0 and
        // prev() asks for index -2 and gets null.
        val index = state.value.rows.indexOfFirst { it.row.id == current?.row?.id }
        // Past the last row, getOrNull gives null and the form is left as it was.
        val row = state.value.rows.getOrNull(index + 1)
        if (row == null) return null
        state.value = state.value.copy(
            form = row
        )
        return row
    }

    protected fun prev(): RowManager? {
        val current = state.value.form
        val index = state.value.rows.indexOfFirst { it.row.id == current?.row?.id }
        // Before the first row, getOrNull(-1) gives null and the form does not change.
        val row = state.value.rows.getOrNull(index - 1)
        if (row == null) return null
        state.value = state.value.copy(
            form = row
        )
        return row
    }

    override fun selection(): Selection {
        val selectIds = selectedRowIds.value
        val rows = state.value.rows

        // Only counts are compared: selection is All when the number of selected ids equals the
        // number of rows, otherwise Some lists the matching rows in state order.
        return if (selectIds.isEmpty() || rows.isEmpty()) {
            Selection.None
        } else if (selectIds.size == rows.size) {
            Selection.All
        } else if (selectIds.isNotEmpty()) {
            val selectedRows = rows.filter { selectIds.contains(it.row.id) }
            Selection.Some(selectedRows)
        } else {
            Selection.None
        }
    }

    /** The row that the last successful [goto] reached. */
    override val gotoTarget: MutableLive<GotoRowTarget?> = MutableLiveImpl(null, DEFAULT_HISTORY_CAPACITY)

    // Searches every row in state, including rows not displayed.
    override fun goto(rowId: String, columnId: String?, config: GotoConfig): NavResponse {
        val manager = state.value.rows.find { it.row.id == rowId }
        // Fails if the row is unknown or hidden, or if a columnId is given and columns.find gives
        // a hidden column or none at all, since a null hidden is not false.
        if (manager == null || manager.state.value.visibility.isHidden || columnId != null && columns.find(columnId)?.hidden != false) {
            return NavResponse.Failure
        }
        // The index among the rows shown, in their shown order.
        val index = rows.state.value.displaying().indexOf(manager)
        // Publishes the target with the open, animate and focus flags passed through from config,
        // for observers of gotoTarget to act on.
        gotoTarget.value = GotoRowTarget(rowId, index, manager, null, config.open, config.animate, config.focus, columnId)
        return NavResponse.Success
    }

    // ========================================
    // Change Log Builders (Delegated)
    // ========================================

    protected fun buildRowCreateChangeValue(
        rowManager: RowManager,
        index: Int,
        includeChildren: Boolean = false
    ): MutableMap<String, Any?> = changeLogBuilder.buildRowCreateChangeValue(rowManager, index, includeChildren)

    // These builders only forward to changeLogBuilder, and the first call creates it.
    protected fun buildRowMoveChangeValue(row: Row?, index: Int): MutableMap<String, Any?> = changeLogBuilder.buildRowMoveChangeValue(row, index)

    protected fun buildRowDeleteChangeValue(rowManager: RowManager): MutableMap<String, Any?> = changeLogBuilder.buildRowDeleteChangeValue(rowManager)

    protected fun buildRowUpdateChangeValue(columnId: String, row: Row, changeLog: ChangeLog): MutableMap<String, Any?> = changeLogBuilder.buildRowUpdateChangeValue(columnId, row, changeLog)

}
