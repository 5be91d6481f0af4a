package telriren.editors.document.helper

import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractCompStringEditorImpl
import telriren.editors.components.internal.AbstractValueEditorImpl

/**
 * Writes an untyped [value] into this editor, converted to its type: text as its string, other
 * values as the editor converts a formula result. A value the editor holds already or that does not
 * fit, or an editor of another kind, is left as it is.
 */
internal fun ComponentEditor.update(value: Any?) {
    when (this) {
        is AbstractCompStringEditorImpl<*> -> take(value)
        is AbstractValueEditorImpl<*, *> -> take(value)
    }
}
