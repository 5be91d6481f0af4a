package telriren.editors.table

import cinematic.Live
import telriren.editors.barcode.BarcodeEditor
import telriren.editors.components.ComponentEditor
import telriren.editors.dropdown.DropdownEditor
import telriren.editors.number.NumberEditor
import telriren.editors.text.TextEditor
import telriren.table.Row
import telriren.tools.validation.RowValidity

/**
 * One row of a table editor, with an editor for each cell.
 */
interface RowManager {
    /** The manager's id; in a collection, the path of the row from its root row. */
    val id: String
    val row: Row
    val state: Live<RowManagerState>

    fun setHidden(hidden: Boolean, hiddenReason: HiddenReason, liveUpdate: Boolean)

    /** The editor of the cell in the column [columnId]. */
    fun find(columnId: String): ComponentEditor?

    fun text(id: String?): TextEditor? = id?.let(::find) as? TextEditor

    fun number(id: String?): NumberEditor? = id?.let(::find) as? NumberEditor

    fun barcode(id: String?): BarcodeEditor? = id?.let(::find) as? BarcodeEditor

    fun dropdown(id: String?): DropdownEditor? = id?.let(::find) as? DropdownEditor

    /** Validates every cell and keeps the result in the state. */
    fun validate(): RowValidity

    /** Opens the next row of the table in the form; null at the end. */
    fun next(): RowManager?

    /** Opens the previous row of the table in the form; null at the start. */
    fun prev(): RowManager?
}

/**
 * A row's visibility and validity.
 */
interface RowManagerState {
    val visibility: RowVisibility
    val validity: RowValidity
}
