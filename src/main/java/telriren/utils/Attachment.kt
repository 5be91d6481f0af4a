package telriren.utils

import telriren.IdentityGenerator
import telriren.Mappable
import telriren.internal.AbstractMappable

/**
 * A file or image attached to a field: its id and url over its own map.
 */
interface Attachment : Mappable {
    val id: String
    val url: String?

    override fun toMap(): MutableMap<String, Any?>
}

private class AttachmentImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), Attachment {
    override val id: String get() = toMap()["_id"] as? String ?: ""
    override val url: String? get() = toMap()["url"] as? String
}

/** Builds an attachment with a new id unless one is given. */
fun Attachment(
    id: String = IdentityGenerator.default.generate(),
    url: String,
    fileName: String? = null,
): Attachment = AttachmentImpl(
    linkedMapOf<String, Any?>("_id" to id, "url" to url).apply { if (fileName != null) put("fileName", fileName) }
)

/** Reads an attachment over this map. */
fun MutableMap<String, Any?>.toAttachment(): Attachment = AttachmentImpl(this)
