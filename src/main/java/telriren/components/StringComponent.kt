package telriren.components

import telriren.value.SingleValue

/**
 * A component whose value is text: text, textarea, signature, barcode and block.
 */
interface StringComponent : Component, SingleValue {
    override var value: String?
}
