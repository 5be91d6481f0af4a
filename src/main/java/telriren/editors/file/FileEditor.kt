package telriren.editors.file

import telriren.editors.components.ValueEditor
import telriren.utils.Attachment

/**
 * File field or cell editor; its value is the attached files.
 */
interface FileEditor : ValueEditor<List<Attachment>>
