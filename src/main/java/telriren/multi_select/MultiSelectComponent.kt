package telriren.multi_select

import telriren.components.Component
import telriren.value.ListValue

/**
 * A multiSelect field or cell; its value is the ids of the chosen options.
 */
interface MultiSelectComponent : Component, ListValue {
    override var value: List<String>
}
