package telriren.dropdown.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.optionsAt
import telriren.internal.stringAt
import telriren.utils.Option
import telriren.dropdown.DropdownField

/**
 * A dropdown field over its map.
 */
class DropdownFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), DropdownField {
    override var value: String?
        get() = toMap().stringAt("value")
        set(value) { toMap()["value"] = value }

    override val options: List<Option> get() = toMap().optionsAt("options")
}
