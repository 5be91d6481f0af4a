package telriren.multi_select

import telriren.table.Cell

/**
 * A cell of a multiSelect column.
 */
interface MultiSelectCell : Cell, MultiSelectComponent {
    override var value: List<String>
    override val column: MultiSelectColumn
}
