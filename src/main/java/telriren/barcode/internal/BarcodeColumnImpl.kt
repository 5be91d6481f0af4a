package telriren.barcode.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractColumnImpl
import telriren.barcode.BarcodeColumn

/**
 * A barcode column over its map.
 */
internal class BarcodeColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), BarcodeColumn {
    override val value: String? get() = toMap().stringAt("value")
}
