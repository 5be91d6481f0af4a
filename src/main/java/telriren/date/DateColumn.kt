package telriren.date

import telriren.table.Column

/**
 * A date column of a table; [value] is the default for new rows.
 */
interface DateColumn : Column {
    val value: Long?
    val format: String?
}
