package telriren.table.internal

import telriren.date.DateCell
import telriren.table.Cell
import telriren.table.Cells
import telriren.table.Column

/**
 * The cells of a row over its "cells" map, one typed cell per column.
 */
internal class CellsImpl(
    private val columns: List<Column>,
    private val values: MutableMap<String, Any?>,
) : Cells {
    private val cells: List<Cell> by lazy { columns.map { cellOf(it, values) } }

    override fun all(): List<Cell> = cells

    override fun find(columnId: String): Cell? = cells.find { it.id == columnId }

    override fun date(columnId: String): DateCell? = (find(columnId) as? DateCell)?.takeIf { it.value != null }

    override fun toMap(): MutableMap<String, Any?> = values
}
