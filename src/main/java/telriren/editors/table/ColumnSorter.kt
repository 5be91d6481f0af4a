package telriren.editors.table

import telriren.Type
import telriren.barcode.BarcodeColumn
import telriren.date.DateColumn
import telriren.dropdown.DropdownColumn
import telriren.editors.table.internal.ColumnSorterImpl
import telriren.number.NumberColumn
import telriren.table.Column
import telriren.text.TextColumn

/**
 * Creates a `ColumnSorter` instance based on the provided column type.
 * This function acts as a factory that configures a `ColumnSorterImpl`
 * with the type matching the given column.
 *
 * @param column The column for which the sorter is to be created. It can be any subclass of `Column`.
 * @param id A unique identifier for the sorters configuration.
 * @param sort The default sorting option for the sorter. Defaults to `SortingOption.None`.
 * @return A instance of `ColumnSorter` specific to the provided column type.
 *
 * @throws IllegalStateException if the provided column type is not supported for sorting.
 */
public fun ColumnSorter(column: Column?, id: String, sort: SortingOption = SortingOption.None): ColumnSorter = when (column) {
    // A null column gives a sorter with no type, and the sort argument is not passed on. Unlike
    // filtering, multiselect columns have no branch here, so they reach the error branch and
    // throw.
    null -> ColumnSorterImpl(column = null, type = null, id = id)
    is TextColumn -> ColumnSorterImpl(column, type = Type.text, id, sort)
    is NumberColumn -> ColumnSorterImpl(column, type = Type.number, id, sort)
    is DropdownColumn -> ColumnSorterImpl(column, type = Type.dropdown, id, sort)
    is BarcodeColumn -> ColumnSorterImpl(column, type = Type.barcode, id, sort)
    is DateColumn -> ColumnSorterImpl(column, type = Type.date, id, sort)
    else -> error("Unsupported column (type = ${column.type.name}) for sorting")
}
