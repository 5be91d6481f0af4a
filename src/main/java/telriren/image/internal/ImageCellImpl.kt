package telriren.image.internal

import telriren.internal.attachmentsAt
import telriren.internal.setAttachments
import telriren.utils.Attachment
import telriren.table.internal.AbstractCellImpl
import telriren.image.ImageCell
import telriren.image.ImageColumn

/**
 * A cell of a image column, kept in the row's cells map under the column id.
 */
internal class ImageCellImpl(
    override val column: ImageColumn,
    values: MutableMap<String, Any?>,
) : AbstractCellImpl(column, values), ImageCell {
    override var value: List<Attachment>
        get() = values.attachmentsAt(column.id)
        set(value) { values.setAttachments(column.id, value) }
}
