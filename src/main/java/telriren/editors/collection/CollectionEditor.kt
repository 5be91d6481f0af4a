package telriren.editors.collection

import cinematic.Live
import telriren.collection.CollectionComponent
import telriren.editors.collection.entries.LazyEntry
import telriren.editors.collection.entries.RowEntry
import telriren.editors.collection.entries.TableEntry
import telriren.editors.components.ComponentEditor
import telriren.editors.document.GotoConfig
import telriren.editors.document.GotoRowTarget
import telriren.editors.document.NavResponse
import telriren.editors.table.Origin
import telriren.editors.table.Selection
import telriren.editors.utils.Submission
import telriren.tools.validation.ComponentValidityState
import telriren.tools.visibility.VisibilityState

/**
 * The editor of a collection: nested tables by schema, shown as a tree of entries.
 */
interface CollectionEditor : ComponentEditor {
    override val component: CollectionComponent
    override val state: Live<CollectionEditorState>
    val filters: FilterCollection

    fun root(): TableEditor

    /** Whether the root table shows a row. */
    fun isValid(): Boolean

    /** Adds a row after the selected row. */
    fun addAfter()

    fun moveUp()

    fun moveDown()

    /** Adds a row after the form's row and opens it in the form. */
    fun addFormAfter()

    fun submit(update: (Submission) -> Unit)

    fun toggle(entry: LazyEntry)

    fun expandRow(entry: RowEntry)

    fun isMulti(): Boolean

    fun select(item: RowEntry?, origin: Origin): RowEntry?

    fun unselect(item: RowEntry?, origin: Origin): RowEntry?

    fun unselectAll(origin: Origin = Origin.User)

    fun edit()

    fun selectAll(entry: TableEntry)

    fun delete()

    fun close()

    fun selection(entry: TableEntry): Selection

    /** Targets the row [rowId], expanding the entries down to it, if it exists and shows. */
    fun goto(rowId: String, columnId: String?, config: GotoConfig): NavResponse

    /** The row the last successful [goto] targeted. */
    val gotoTarget: Live<GotoRowTarget?>
}

/**
 * A collection editor's form row, entries, selected rows, validity and visibility.
 */
interface CollectionEditorState : ComponentValidityState, VisibilityState {
    val form: RowEntry?
    val entries: List<LazyEntry>
    val selected: List<RowEntry>
}
