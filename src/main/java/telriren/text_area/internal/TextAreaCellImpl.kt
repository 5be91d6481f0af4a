package telriren.text_area.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractCellImpl
import telriren.text_area.TextAreaCell
import telriren.text_area.TextAreaColumn

/**
 * A cell of a textarea column, kept in the row's cells map under the column id.
 */
internal class TextAreaCellImpl(
    override val column: TextAreaColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), TextAreaCell {
    override var value: String?
        get() = values.stringAt(column.id)
        set(value) { values[column.id] = value }
}
