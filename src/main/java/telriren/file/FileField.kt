package telriren.file

import telriren.utils.Attachment
import telriren.Field

/**
 * A file field of the document.
 */
interface FileField : Field, FileComponent {
    override var value: List<Attachment>
}
