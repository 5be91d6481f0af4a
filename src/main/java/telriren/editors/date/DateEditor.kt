package telriren.editors.date

import kotlinx.datetime.TimeZone
import telriren.editors.components.ValueEditor

/**
 * Date field or cell editor; a change carries the value and the time zone's id.
 */
interface DateEditor : ValueEditor<Long?> {
    /** The display format, a table column's; null for a field. */
    val format: String?

    /** The time zone sent with each change; the local one until a value is set with another. */
    val timeZone: TimeZone

    /** Sets the value in [timeZone]. */
    fun value(value: Long?, timeZone: TimeZone)
}
