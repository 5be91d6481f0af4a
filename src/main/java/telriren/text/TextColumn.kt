package telriren.text

import telriren.table.Column

/**
 * A text column of a table; [value] is the default for new rows.
 */
interface TextColumn : Column {
    val value: String?
}
