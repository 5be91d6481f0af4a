package telriren.text.internal

import telriren.internal.AbstractFieldImpl
import telriren.internal.stringAt
import telriren.text.TextField

/**
 * A text field over its map.
 */
class TextFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), TextField {
    override var value: String?
        get() = toMap().stringAt("value")
        set(value) { toMap()["value"] = value }
}
