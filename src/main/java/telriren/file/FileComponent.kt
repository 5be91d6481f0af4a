package telriren.file

import telriren.components.Component
import telriren.utils.Attachment
import telriren.value.ListValue

/**
 * A file field or cell; its value is file attachments.
 */
interface FileComponent : Component, ListValue {
    override var value: List<Attachment>
}
