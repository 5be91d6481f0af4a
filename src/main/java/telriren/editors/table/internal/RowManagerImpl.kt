/*
 * Builds and tracks one table row for the editor: RowManagerImpl turns each cell into an editor on
 * demand through toEditor, passing a CellContext that carries the table field's shared inputs.
 * Cell edits flow to onRowChange tagged with the column id, and any cell validation reruns the
 * whole row's validation. Visibility and validity live together in one state value that is
 * replaced by copy, so each change keeps the other part.
 */
package telriren.editors.table.internal

import cinematic.MutableLive
import cinematic.mutableLiveOf
import telriren.Document
import telriren.IdentityGenerator
import telriren.editors.components.ComponentEditor
import telriren.editors.table.HiddenReason
import telriren.editors.table.RowManager
import telriren.editors.table.RowManagerState
import telriren.editors.table.RowVisibility
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.table.Column
import telriren.table.Row
import telriren.tools.validation.CellInvalid
import telriren.tools.validation.CellValid
import telriren.tools.validation.ComponentValidity
import telriren.tools.validation.RowInvalid
import telriren.tools.validation.RowValid
import telriren.tools.validation.RowValidity
import telriren.tools.validation.Valid
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * What the cell editors of a table's rows are built with: [fieldId] and [identifier] are the
 * table field's.
 */
internal class CellContext(
    val document: Document,
    val identity: IdentityGenerator,
    val fieldId: String,
    val identifier: String,
    val dependents: () -> List<ComponentEditor>,
    val resolver: ResolutionResource,
    val library: Library?,
    val dispatcher: EventDispatcher?,
)

internal data class RowManagerStateImpl(
    override val visibility: RowVisibility,
    override val validity: RowValidity,
) : RowManagerState

/**
 * A row with its cell editors, built on first use; a cell edit reaches [onRowChange] with the
 * cell's column id.
 */
internal open class RowManagerImpl(
    override val id: String,
    final override val row: Row,
    private val schemaId: String,
    private val context: CellContext,
    private val onRowChange: (String, ChangeEvent, Row) -> Unit,
    private val onNext: () -> RowManager?,
    private val onPrev: () -> RowManager?,
) : RowManager {
    /**
     * Handed to toEditor on every find, together with validation, so every cell editor of this row
     * is built against the same two maps.
     */
    private val editors = mutableMapOf<String, ComponentEditor>()
    private val validation = mutableMapOf<Column, ComponentValidity>()

    override val state: MutableLive<RowManagerStateImpl> by lazy {
        // Created on first access; visibility starts as Visible and validity is computed then,
        // which calls find for every cell.
        mutableLiveOf(RowManagerStateImpl(RowVisibility.Visible, validity()))
    }

    /**
     * Null when the row has no cell for columnId; the validation callback ignores its two
     * arguments and revalidates the whole row.
     */
    override fun find(columnId: String): ComponentEditor? = row.cells.find(columnId)?.let { cell ->
        with(context) {
            cell.toEditor(
                editors, validation, document, identity, { onRowChange(cell.column.id, it, row) }, fieldId,
                identifier, { _, _ -> validate() }, dependents, resolver, library, dispatcher,
            )
        }
    }

    override fun setHidden(hidden: Boolean, hiddenReason: HiddenReason, liveUpdate: Boolean) {
        // The reason is kept only when hiding; showing drops it to Visible, while validity carries
        // over unchanged.
        state.value = state.value.copy(visibility = if (hidden) RowVisibility.Hidden(hiddenReason) else RowVisibility.Visible)
    }

    private fun validity(): RowValidity {
        // A cell whose editor is missing counts as invalid, since a null result is not Valid.
        val cells = row.cells.all().map { if (find(it.id)?.validate() is Valid) CellValid(it.id) else CellInvalid(it.id) }
        return if (cells.all { it is Valid }) RowValid(row.id, cells, schemaId) else RowInvalid(row.id, cells, schemaId)
    }

    override fun validate(): RowValidity = validity().also { state.value = state.value.copy(validity = it) }

    override fun next(): RowManager? = onNext()

    override fun prev(): RowManager? = onPrev()
}
