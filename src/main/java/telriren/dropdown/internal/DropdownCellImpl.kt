package telriren.dropdown.internal

import telriren.internal.optionsAt
import telriren.internal.stringAt
import telriren.utils.Option
import telriren.table.internal.AbstractCellImpl
import telriren.dropdown.DropdownCell
import telriren.dropdown.DropdownColumn

/**
 * A cell of a dropdown column, kept in the row's cells map under the column id.
 */
internal class DropdownCellImpl(
    override val column: DropdownColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), DropdownCell {
    override var value: String?
        get() = values.stringAt(column.id)
        set(value) { values[column.id] = value }
}
