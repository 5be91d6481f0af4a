package telriren.editors.table.internal

import telriren.editors.table.Columns
import telriren.table.Column

// Concrete implementation of the Columns interface, extends AbstractColumnFinder
internal class ColumnsImpl(columns: List<Column>, override val order: List<String>) :
    AbstractColumnFinder(allColumns = columns, order), Columns {

    // Always returns true, assuming filters are applied
    override fun areFiltersApplied(): Boolean {
        // The result ignores every column and its filter state, so callers always take the
        // filtered path.
        return true
    }
}
