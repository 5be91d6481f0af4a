package telriren.block

import telriren.table.Column

/**
 * A block column of a table; [value] is the default for new rows.
 */
interface BlockColumn : Column {
    val value: String?
}
