package telriren.barcode

import telriren.Field

/**
 * A barcode field of the document.
 */
interface BarcodeField : Field, BarcodeComponent {
    override var value: String?
}
