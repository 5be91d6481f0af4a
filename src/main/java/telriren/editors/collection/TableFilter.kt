package telriren.editors.collection

import cinematic.Live
import telriren.editors.table.ColumnFilter
import telriren.editors.table.ColumnSorter
import telriren.editors.table.ColumnTransformer
import telriren.editors.table.SortingOption
import telriren.table.Column
import telriren.table.TableSchema

/**
 * The filters and sorter of a table schema: edited, then enabled and applied to its tables.
 */
interface TableFilter {
    val schema: TableSchema
    val state: Live<TableFilterState>

    fun addFilter(): ColumnFilter<*>

    /** Adds the sorter; null when there is one already. */
    fun addSorter(): ColumnSorter?

    /** Binds this filter or sorter to [column], replacing it in the state. */
    fun ColumnTransformer.select(column: Column?): ColumnTransformer?

    fun removeSorter()

    fun removeFilter(id: String)

    /** Hides the rows that fail the filters and orders them by the sorter, once enabled. */
    fun apply()

    /** Drops the filters and sorter and shows the rows again. */
    fun disable()

    /** Keeps the filters and sorter bound to a column, and is active when any is left. */
    fun enable()

    fun updateSorterValue(sort: SortingOption): ColumnSorter?
}

/**
 * The columns left to filter by, the filters, the sorter and whether they apply.
 */
interface TableFilterState {
    val columns: List<Column>
    val filters: List<ColumnFilter<*>>
    val sorter: ColumnSorter?
    val isActive: Boolean
}

/**
 * The filters of a collection, one schema at a time.
 */
interface FilterCollection {
    val current: Live<TableFilter?>

    /** Makes a new filter of the schema [schemaId] current; null when there is no such schema. */
    fun select(schemaId: String): TableFilter?
}
