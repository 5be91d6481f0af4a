package telriren.multi_select.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.optionsAt
import telriren.internal.stringsAt
import telriren.utils.Option
import telriren.multi_select.MultiSelectField

/**
 * A multiSelect field over its map.
 */
class MultiSelectFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), MultiSelectField {
    override var value: List<String>
        get() = toMap().stringsAt("value")
        set(value) { toMap()["value"] = value.toMutableList() }

    override val options: List<Option> get() = toMap().optionsAt("options")
}
