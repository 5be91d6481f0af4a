package telriren.date

import telriren.table.Cell

/**
 * A cell of a date column.
 */
interface DateCell : Cell, DateComponent {
    override var value: Long?
    override val column: DateColumn
}
