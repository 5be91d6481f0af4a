package telriren.text

import telriren.components.Component
import telriren.value.SingleValue

/**
 * A text field or cell; its value is a line of text.
 */
interface TextComponent : Component, SingleValue {
    override var value: String?
}
