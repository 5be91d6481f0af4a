package telriren.number.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.doubleAt
import telriren.number.NumberField

/**
 * A number field over its map.
 */
class NumberFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), NumberField {
    override var value: Double?
        get() = toMap().doubleAt("value")
        set(value) { toMap()["value"] = value }
}
