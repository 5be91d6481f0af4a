package telriren.block

import telriren.components.Component
import telriren.value.SingleValue

/**
 * A block field or cell; its value is display text.
 */
interface BlockComponent : Component, SingleValue {
    override var value: String?
}
