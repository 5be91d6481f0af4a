package telriren.block

import telriren.table.Cell

/**
 * A cell of a block column.
 */
interface BlockCell : Cell, BlockComponent {
    override var value: String?
}
