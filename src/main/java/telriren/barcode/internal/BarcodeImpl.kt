package telriren.barcode.internal

import telriren.barcode.BarcodeCell
import telriren.barcode.BarcodeColumn
import telriren.barcode.BarcodeField
import telriren.internal.TypedFieldImpl
import telriren.internal.stringValue
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl

/** A barcode field over its map. */
class BarcodeFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<String?>(wrapped, stringValue), BarcodeField

/** A barcode column over its map. */
internal class BarcodeColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<String?>(wrapped, stringValue), BarcodeColumn

/** A cell of a barcode column. */
internal class BarcodeCellImpl(override val column: BarcodeColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<String?>(column, values, stringValue), BarcodeCell
