package telriren.file

import telriren.utils.Attachment
import telriren.table.Cell

/**
 * A cell of a file column.
 */
interface FileCell : Cell, FileComponent {
    override var value: List<Attachment>
}
