package telriren.text_area.internal

import telriren.internal.stringAt
import telriren.table.internal.AbstractColumnImpl
import telriren.text_area.TextAreaColumn

/**
 * A textarea column over its map.
 */
internal class TextAreaColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), TextAreaColumn {
    override val value: String? get() = toMap().stringAt("value")
}
