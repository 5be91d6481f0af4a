package telriren.file.internal

import telriren.internal.attachmentsAt
import telriren.internal.setAttachments
import telriren.utils.Attachment
import telriren.table.internal.AbstractCellImpl
import telriren.file.FileCell
import telriren.file.FileColumn

/**
 * A cell of a file column, kept in the row's cells map under the column id.
 */
internal class FileCellImpl(
    override val column: FileColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), FileCell {
    override var value: List<Attachment>
        get() = values.attachmentsAt(column.id)
        set(value) { values.setAttachments(column.id, value) }
}
