package telriren.image

import telriren.utils.Attachment
import telriren.Field

/**
 * A image field of the document.
 */
interface ImageField : Field, ImageComponent {
    override var value: List<Attachment>
}
