package telriren.editors.image

import telriren.editors.components.ValueEditor
import telriren.utils.Attachment

/**
 * Image field or cell editor; its value is the attached images.
 */
interface ImageEditor : ValueEditor<List<Attachment>>
