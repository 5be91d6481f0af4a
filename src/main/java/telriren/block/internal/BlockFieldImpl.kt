package telriren.block.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.stringAt
import telriren.block.BlockField

/**
 * A block field over its map.
 */
class BlockFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), BlockField {
    override var value: String?
        get() = toMap().stringAt("value")
        set(value) { toMap()["value"] = value }
}
