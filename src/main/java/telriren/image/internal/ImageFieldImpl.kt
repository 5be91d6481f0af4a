package telriren.image.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.attachmentsAt
import telriren.internal.setAttachments
import telriren.utils.Attachment
import telriren.image.ImageField

/**
 * A image field over its map.
 */
class ImageFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), ImageField {
    override var value: List<Attachment>
        get() = toMap().attachmentsAt("value")
        set(value) { toMap().setAttachments("value", value) }
}
