package telriren.multi_select.internal

import telriren.internal.optionsAt
import telriren.internal.stringsAt
import telriren.utils.Option
import telriren.table.internal.AbstractColumnImpl
import telriren.multi_select.MultiSelectColumn

/**
 * A multiSelect column over its map.
 */
internal class MultiSelectColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), MultiSelectColumn {
    override val value: List<String> get() = toMap().stringsAt("value")
    override val options: List<Option> get() = toMap().optionsAt("options")
}
