package telriren.date

import telriren.Field

/**
 * A date field of the document.
 */
interface DateField : Field, DateComponent {
    override var value: Long?
}
