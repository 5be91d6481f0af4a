package telriren.signature.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.stringAt
import telriren.signature.SignatureField

/**
 * A signature field over its map.
 */
class SignatureFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), SignatureField {
    override var value: String?
        get() = toMap().stringAt("value")
        set(value) { toMap()["value"] = value }
}
