package telriren.editors.table

import cinematic.Live
import telriren.editors.collection.TableFilter
import telriren.editors.components.ComponentEditor
import telriren.editors.document.GotoConfig
import telriren.editors.document.GotoRowTarget
import telriren.editors.document.NavResponse
import telriren.editors.utils.Submission
import telriren.table.Column
import telriren.table.TableComponent
import telriren.tools.validation.ComponentValidityState

/**
 * The editor of a table: its rows, selection, form, filters and sorter.
 */
interface TableEditor : ComponentEditor {
    override val component: TableComponent
    override val state: Live<TableEditorState>
    val selectedRowIds: Live<List<String>>
    val rows: Rows
    val columns: Columns
    val filters: TableFilter

    /** Whether several rows can be selected: only while no filter is active. */
    fun isMulti(): Boolean

    fun select(item: RowManager?, origin: Origin): RowManager?

    fun unselect(item: RowManager?, origin: Origin): RowManager?

    fun selectAll()

    fun unselectAll(origin: Origin = Origin.User)

    /** Opens the selected row in the form, or a new row for several selected rows. */
    fun edit()

    /** Copies the form into the selected rows, reporting each step to [update]. */
    fun submit(update: (Submission) -> Unit)

    fun close()

    fun selection(): Selection

    /** Targets the row [rowId], and the column [columnId] when given, if they exist and show. */
    fun goto(rowId: String, columnId: String?, config: GotoConfig): NavResponse

    /** The row the last successful [goto] targeted. */
    val gotoTarget: Live<GotoRowTarget?>
}

/**
 * A table editor's validity, rows, form row and visibility.
 */
interface TableEditorState : ComponentValidityState {
    val rows: List<RowManager>
    val form: RowManager?
    val visibility: RowVisibility
}

/**
 * The columns of a table in their order.
 */
interface Columns {
    val order: List<String>

    fun find(id: String): Column?

    fun areFiltersApplied(): Boolean
}

/** Which rows of a table are selected. */
sealed class Selection {
    data object None : Selection()

    data object All : Selection()

    data class Some(val rows: List<RowManager>) : Selection()
}
