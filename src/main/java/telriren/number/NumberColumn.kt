package telriren.number

import telriren.table.Column

/**
 * A number column of a table; [value] is the default for new rows.
 */
interface NumberColumn : Column {
    val value: Double?
}
