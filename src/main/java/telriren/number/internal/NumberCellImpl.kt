package telriren.number.internal

import telriren.internal.doubleAt
import telriren.table.internal.AbstractCellImpl
import telriren.number.NumberCell
import telriren.number.NumberColumn

/**
 * A cell of a number column, kept in the row's cells map under the column id.
 */
internal class NumberCellImpl(
    override val column: NumberColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), NumberCell {
    override var value: Double?
        get() = values.doubleAt(column.id)
        set(value) { values[column.id] = value }
}
