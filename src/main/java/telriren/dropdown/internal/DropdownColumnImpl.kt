package telriren.dropdown.internal

import telriren.internal.optionsAt
import telriren.internal.stringAt
import telriren.utils.Option
import telriren.table.internal.AbstractColumnImpl
import telriren.dropdown.DropdownColumn

/**
 * A dropdown column over its map.
 */
internal class DropdownColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped), DropdownColumn {
    override val value: String? get() = toMap().stringAt("value")
    override val options: List<Option> get() = toMap().optionsAt("options")
}
