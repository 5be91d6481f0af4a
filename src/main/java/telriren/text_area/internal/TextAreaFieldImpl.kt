package telriren.text_area.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.stringAt
import telriren.text_area.TextAreaField

/**
 * A textarea field over its map.
 */
class TextAreaFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), TextAreaField {
    override var value: String?
        get() = toMap().stringAt("value")
        set(value) { toMap()["value"] = value }
}
