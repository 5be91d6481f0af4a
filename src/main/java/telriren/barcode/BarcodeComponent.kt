package telriren.barcode

import telriren.components.Component
import telriren.value.SingleValue

/**
 * A barcode field or cell; its value is a scanned barcode.
 */
interface BarcodeComponent : Component, SingleValue {
    override var value: String?
}
