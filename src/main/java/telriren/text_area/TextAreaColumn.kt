package telriren.text_area

import telriren.table.Column

/**
 * A textarea column of a table; [value] is the default for new rows.
 */
interface TextAreaColumn : Column {
    val value: String?
}
