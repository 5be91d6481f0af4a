package telriren.number.internal

import telriren.internal.doubleAt
import telriren.table.internal.AbstractColumnImpl
import telriren.number.NumberColumn

/**
 * A number column over its map.
 */
internal class NumberColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), NumberColumn {
    override val value: Double? get() = toMap().doubleAt("value")
}
