package telriren.date.internal

import telriren.internal.longAt
import telriren.table.internal.AbstractCellImpl
import telriren.date.DateCell
import telriren.date.DateColumn

/**
 * A cell of a date column, kept in the row's cells map under the column id.
 */
internal class DateCellImpl(
    override val column: DateColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), DateCell {
    override var value: Long?
        get() = values.longAt(column.id)
        set(value) { values[column.id] = value }
}
