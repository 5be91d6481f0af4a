package telriren.barcode

import telriren.table.Cell

/**
 * A cell of a barcode column.
 */
interface BarcodeCell : Cell, BarcodeComponent {
    override var value: String?
}
