package telriren.text.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractColumnImpl
import telriren.text.TextColumn

/**
 * A text column over its map.
 */
internal class TextColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), TextColumn {
    override val value: String? get() = toMap().stringAt("value")
}
