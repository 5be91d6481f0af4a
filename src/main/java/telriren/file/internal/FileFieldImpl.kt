package telriren.file.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.attachmentsAt
import telriren.internal.setAttachments
import telriren.utils.Attachment
import telriren.file.FileField

/**
 * A file field over its map.
 */
class FileFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), FileField {
    override var value: List<Attachment>
        get() = toMap().attachmentsAt("value")
        set(value) { toMap().setAttachments("value", value) }
}
