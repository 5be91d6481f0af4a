package telriren.barcode.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractCellImpl
import telriren.barcode.BarcodeCell
import telriren.barcode.BarcodeColumn

/**
 * A cell of a barcode column, kept in the row's cells map under the column id.
 */
internal class BarcodeCellImpl(
    override val column: BarcodeColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), BarcodeCell {
    override var value: String?
        get() = values.stringAt(column.id)
        set(value) { values[column.id] = value }
}
