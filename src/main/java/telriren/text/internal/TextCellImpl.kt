package telriren.text.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractCellImpl
import telriren.text.TextCell
import telriren.text.TextColumn

/**
 * A cell of a text column, kept in the row's cells map under the column id.
 */
internal class TextCellImpl(
    override val column: TextColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), TextCell {
    override var value: String?
        get() = values.stringAt(column.id)
        set(value) { values[column.id] = value }
}
