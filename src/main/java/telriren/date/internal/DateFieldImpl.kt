package telriren.date.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.longAt
import telriren.date.DateField

/**
 * A date field over its map.
 */
class DateFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), DateField {
    override var value: Long?
        get() = toMap().longAt("value")
        set(value) { toMap()["value"] = value }
}
