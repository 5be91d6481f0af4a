package telriren.image

import telriren.components.Component
import telriren.utils.Attachment
import telriren.value.ListValue

/**
 * A image field or cell; its value is image attachments.
 */
interface ImageComponent : Component, ListValue {
    override var value: List<Attachment>
}
