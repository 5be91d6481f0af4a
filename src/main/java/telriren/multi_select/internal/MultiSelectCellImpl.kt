package telriren.multi_select.internal

import telriren.internal.optionsAt
import telriren.internal.stringsAt
import telriren.utils.Option
import telriren.table.internal.AbstractCellImpl
import telriren.multi_select.MultiSelectCell
import telriren.multi_select.MultiSelectColumn

/**
 * A cell of a multiSelect column, kept in the row's cells map under the column id.
 */
internal class MultiSelectCellImpl(
    override val column: MultiSelectColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), MultiSelectCell {
    override var value: List<String>
        get() = values.stringsAt(column.id)
        set(value) { values[column.id] = value.toMutableList() }
}
