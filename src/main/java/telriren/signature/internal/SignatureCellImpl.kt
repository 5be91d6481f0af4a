package telriren.signature.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractCellImpl
import telriren.signature.SignatureCell
import telriren.signature.SignatureColumn

/**
 * A cell of a signature column, kept in the row's cells map under the column id.
 */
internal class SignatureCellImpl(
    override val column: SignatureColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), SignatureCell {
    override var value: String?
        get() = values.stringAt(column.id)
        set(value) { values[column.id] = value }
}
