package telriren.file.internal

import telriren.internal.attachmentsAt
import telriren.internal.setAttachments
import telriren.utils.Attachment
import telriren.table.internal.AbstractColumnImpl
import telriren.file.FileColumn

/**
 * A file column over its map.
 */
internal class FileColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), FileColumn {
    override val value: List<Attachment> get() = toMap().attachmentsAt("value")
}
