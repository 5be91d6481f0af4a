package telriren.signature.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractColumnImpl
import telriren.signature.SignatureColumn

/**
 * A signature column over its map.
 */
internal class SignatureColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), SignatureColumn {
    override val value: String? get() = toMap().stringAt("value")
}
