package telriren.barcode.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.stringAt
import telriren.barcode.BarcodeField

/**
 * A barcode field over its map.
 */
class BarcodeFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), BarcodeField {
    override var value: String?
        get() = toMap().stringAt("value")
        set(value) { toMap()["value"] = value }
}
