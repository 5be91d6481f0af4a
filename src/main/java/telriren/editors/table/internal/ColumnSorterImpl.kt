package telriren.editors.table.internal

import telriren.Type
import telriren.editors.table.ColumnSorter
import telriren.editors.table.SortingOption
import telriren.table.Column

/**
 * Concrete implementation of the `ColumnSorter` interface.
 * @property column The associated column object, or null if not available.
 * @property id The identifier for associated ColumnSorter.
 * @property type The data type of the column.
 */
internal data class ColumnSorterImpl(
    override val column: Column?,
    override val type: Type?,
    override val id: String,
    override var sort: SortingOption = SortingOption.None
) : ColumnSorter
