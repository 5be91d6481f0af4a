package telriren.text

import telriren.table.Cell

/**
 * A cell of a text column.
 */
interface TextCell : Cell, TextComponent {
    override var value: String?
}
