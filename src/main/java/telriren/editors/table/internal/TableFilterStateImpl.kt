package telriren.editors.table.internal

import telriren.editors.collection.TableFilterState
import telriren.editors.table.ColumnFilter
import telriren.editors.table.ColumnSorter
import telriren.table.Column

/**
 * Replaced through copy by the filter that holds it.
 */
internal data class TableFilterStateImpl(
    override val columns: List<Column>,
    override val filters: List<ColumnFilter<*>>,
    override val sorter: ColumnSorter?,
    override val isActive: Boolean,
) : TableFilterState {
    companion object {
        /** No filters, no sorter, inactive. */
        fun empty(columns: List<Column>) = TableFilterStateImpl(columns, emptyList(), null, false)
    }
}
