package telriren.editors.table.internal

import telriren.editors.table.Columns
import telriren.table.Column

/**
 * Finds the columns of a table by id.
 */
internal abstract class AbstractColumnFinder(
    private val allColumns: List<Column>,
    @Suppress("UNUSED_PARAMETER") order: List<String>,
) : Columns {
    override fun find(id: String): Column? = allColumns.find { it.id == id }
}
