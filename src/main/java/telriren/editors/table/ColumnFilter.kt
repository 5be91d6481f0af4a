package telriren.editors.table

import telriren.barcode.BarcodeColumn
import telriren.date.DateColumn
import telriren.dropdown.DropdownColumn
import telriren.multi_select.MultiSelectColumn
import telriren.number.NumberColumn
import telriren.table.Column
import telriren.text.TextColumn
import telriren.utils.Option

/**
 * Creates a `ColumnFilter` instance based on the provided column and value parameters.
 *
 * @param column The column to filter by. Can be null.
 * @param value The value used for filtering. The type of value should match the column's expected type.
 * @param id A unique identifier for the component in ColumnFilter.
 * @return A non-null `ColumnFilter` instance corresponding to the type of the provided column.
 * @throws IllegalStateException if the column type is unsupported.
 */
public fun ColumnFilter(column: Column?, value: Any? = null, id: String): ColumnFilter<*> = when(column) {
    // A null column yields an empty filter and ignores the value. For the other types, a value of
    // the wrong type becomes null through the safe cast instead of failing. Number filters
    // therefore keep only a String, and multiselect filters only a single Option.
    null -> ColumnFilter.EmptyColumnFilter(id = id)
    is TextColumn -> ColumnFilter.TextColumnFilter(column, value as? String, id)
    is NumberColumn -> ColumnFilter.NumberColumnFilter(column, value as? String, id)
    is DropdownColumn -> ColumnFilter.DropdownColumnFilter(column, value as? Option, id)
    is MultiSelectColumn -> ColumnFilter.MultiselectColumnFilter(column, value as? Option, id)
    is BarcodeColumn -> ColumnFilter.BarcodeColumnFilter(column, value as? String, id)
    is DateColumn -> ColumnFilter.DateColumnFilter(column, value as? Long, id)
    else -> error("Unsupported column (type = ${column.type.name}) for filtering")
}
