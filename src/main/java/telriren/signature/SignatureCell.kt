package telriren.signature

import telriren.table.Cell

/**
 * A cell of a signature column.
 */
interface SignatureCell : Cell, SignatureComponent {
    override var value: String?
}
