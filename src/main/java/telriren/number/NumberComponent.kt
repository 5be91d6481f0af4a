package telriren.number

import telriren.components.Component
import telriren.value.SingleValue

/**
 * A number field or cell; its value is a number.
 */
interface NumberComponent : Component, SingleValue {
    override var value: Double?
}
