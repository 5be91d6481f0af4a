package telriren.file

import telriren.table.Column
import telriren.utils.Attachment

/**
 * A file column of a table; [value] is the default for new rows.
 */
interface FileColumn : Column {
    val value: List<Attachment>
}
