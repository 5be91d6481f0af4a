package telriren.dropdown

import telriren.components.Component
import telriren.value.SingleValue

/**
 * A dropdown field or cell; its value is the id of the chosen option.
 */
interface DropdownComponent : Component, SingleValue {
    override var value: String?
}
