package telriren.events.internal

import telriren.Field
import telriren.Type
import telriren.events.FieldCreateChange
import telriren.internal.AbstractMappable
import telriren.internal.fieldOf

/**
 * Typed view of a field-create payload; nothing is parsed until a member is first read.
 */
internal class FieldCreateChangeImpl(wrapped: MutableMap<String, Any?>) :
    AbstractMappable(wrapped), FieldCreateChange {

    /**
     * Built once on first access and cached. It throws then if "field" is missing or not a map, or
     * if "type" is a string that names no Type constant.
     */
    override val field: Field by lazy {
        @Suppress("UNCHECKED_CAST")
        val fieldMap = wrapped["field"] as MutableMap<String, Any?>

        // A missing or non-string type falls back to "Unknown"; a string that names no Type
        // constant throws here.
        Type.valueOf(fieldMap["type"] as? String ?: "Unknown")

        // The "Unknown" type becomes UnknownFieldImpl; every wrapper receives fieldMap itself.
        fieldOf(fieldMap)
    }
}
