package telriren.editors.table

import telriren.Type
import telriren.barcode.BarcodeColumn
import telriren.date.DateColumn
import telriren.dropdown.DropdownColumn
import telriren.multi_select.MultiSelectColumn
import telriren.number.NumberColumn
import telriren.table.Column
import telriren.table.Row
import telriren.text.TextColumn
import telriren.utils.Option

/**
 * A filter or sorter bound to a column of a table.
 */
interface ColumnTransformer {
    val id: String
    val column: Column?
}

/** The order a sorter gives the rows. */
enum class SortingOption { None, Ascending, Descending }

/**
 * Orders the rows by the cells of its column.
 */
interface ColumnSorter : ColumnTransformer {
    val type: Type?
    val sort: SortingOption
}

/**
 * Keeps the rows whose cell in its column matches [value]; with no column or no value it keeps
 * every row.
 */
sealed class ColumnFilter<T : Any>(
    override val column: Column?,
    var value: T?,
    override val id: String,
) : ColumnTransformer {

    /** Whether [row] passes this filter. */
    fun matches(row: Row): Boolean {
        val wanted = value ?: return true
        val cell = row.cells.find(column?.id ?: return true)
        return matches(cell?.value, wanted)
    }

    protected abstract fun matches(cell: Any?, wanted: T): Boolean

    class EmptyColumnFilter(id: String) : ColumnFilter<Any>(null, null, id) {
        override fun matches(cell: Any?, wanted: Any) = true
    }

    /** Text containing the value, ignoring case. */
    class TextColumnFilter(column: TextColumn, value: String?, id: String) : ColumnFilter<String>(column, value, id) {
        override fun matches(cell: Any?, wanted: String) = (cell as? String)?.contains(wanted, ignoreCase = true) == true
    }

    /** A number equal to the value's number; blank text keeps every row. */
    class NumberColumnFilter(column: NumberColumn, value: String?, id: String) : ColumnFilter<String>(column, value, id) {
        override fun matches(cell: Any?, wanted: String) =
            wanted.isBlank() || wanted.toDoubleOrNull()?.equals((cell as? Number)?.toDouble()) == true
    }

    /** The option selected. */
    class DropdownColumnFilter(column: DropdownColumn, value: Option?, id: String) : ColumnFilter<Option>(column, value, id) {
        override fun matches(cell: Any?, wanted: Option) = cell == wanted.id
    }

    /** The option among those selected. */
    class MultiselectColumnFilter(column: MultiSelectColumn, value: Option?, id: String) : ColumnFilter<Option>(column, value, id) {
        override fun matches(cell: Any?, wanted: Option) = (cell as? List<*>)?.contains(wanted.id) == true
    }

    /** A code containing the value, ignoring case. */
    class BarcodeColumnFilter(column: BarcodeColumn, value: String?, id: String) : ColumnFilter<String>(column, value, id) {
        override fun matches(cell: Any?, wanted: String) = (cell as? String)?.contains(wanted, ignoreCase = true) == true
    }

    /** The same date. */
    class DateColumnFilter(column: DateColumn, value: Long?, id: String) : ColumnFilter<Long>(column, value, id) {
        override fun matches(cell: Any?, wanted: Long) = (cell as? Number)?.toLong() == wanted
    }
}
