package telriren.block.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractCellImpl
import telriren.block.BlockCell
import telriren.block.BlockColumn

/**
 * A cell of a block column, kept in the row's cells map under the column id.
 */
internal class BlockCellImpl(
    override val column: BlockColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), BlockCell {
    override var value: String?
        get() = values.stringAt(column.id)
        set(value) { values[column.id] = value }
}
