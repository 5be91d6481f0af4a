package telriren.date

import telriren.components.Component
import telriren.value.SingleValue

/**
 * A date field or cell; its value is a date (a Long, compared in epoch days).
 */
interface DateComponent : Component, SingleValue {
    override var value: Long?
}
