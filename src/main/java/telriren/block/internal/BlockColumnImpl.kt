package telriren.block.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractColumnImpl
import telriren.block.BlockColumn

/**
 * A block column over its map.
 */
internal class BlockColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), BlockColumn {
    override val value: String? get() = toMap().stringAt("value")
}
