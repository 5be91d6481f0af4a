package telriren.number

import telriren.table.Cell

/**
 * A cell of a number column.
 */
interface NumberCell : Cell, NumberComponent {
    override var value: Double?
}
