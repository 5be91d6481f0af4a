package telriren.table

import telriren.date.DateCell

/**
 * The cells of a row, one per column, typed by the column's type.
 */
interface Cells {
    fun all(): List<Cell>

    fun find(columnId: String): Cell?

    /** The date cell of that column when the row holds a date there, else null. */
    fun date(columnId: String): DateCell?

    /** The row's cell values keyed by column id: the row's own "cells" map. */
    fun toMap(): MutableMap<String, Any?>
}
