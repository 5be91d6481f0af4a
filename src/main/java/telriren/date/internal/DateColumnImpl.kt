package telriren.date.internal

import telriren.internal.longAt
import telriren.table.internal.AbstractColumnImpl
import telriren.date.DateColumn

/**
 * A date column over its map.
 */
internal class DateColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), DateColumn {
    override val value: Long? get() = toMap().longAt("value")
    override val format: String? get() = toMap()["format"] as? String
}
