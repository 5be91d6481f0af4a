package telriren.text_area

import telriren.components.Component
import telriren.value.SingleValue

/**
 * A textarea field or cell; its value is a multi-line text.
 */
interface TextAreaComponent : Component, SingleValue {
    override var value: String?
}
