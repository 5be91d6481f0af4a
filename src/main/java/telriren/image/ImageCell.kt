package telriren.image

import telriren.utils.Attachment
import telriren.table.Cell

/**
 * A cell of a image column.
 */
interface ImageCell : Cell, ImageComponent {
    override var value: List<Attachment>
}
