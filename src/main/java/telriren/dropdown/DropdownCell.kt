package telriren.dropdown

import telriren.table.Cell

/**
 * A cell of a dropdown column.
 */
interface DropdownCell : Cell, DropdownComponent {
    override var value: String?
    override val column: DropdownColumn
}
