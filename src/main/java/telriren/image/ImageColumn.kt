package telriren.image

import telriren.table.Column
import telriren.utils.Attachment

/**
 * A image column of a table; [value] is the default for new rows.
 */
interface ImageColumn : Column {
    val value: List<Attachment>
}
