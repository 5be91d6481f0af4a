package telriren.image.internal

import telriren.internal.attachmentsAt
import telriren.internal.setAttachments
import telriren.utils.Attachment
import telriren.table.internal.AbstractColumnImpl
import telriren.image.ImageColumn

/**
 * A image column over its map.
 */
internal class ImageColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), ImageColumn {
    override val value: List<Attachment> get() = toMap().attachmentsAt("value")
}
