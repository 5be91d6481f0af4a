package telriren.editors.components

import cinematic.Live

/**
 * The editor of a text-valued component.
 */
interface AbstractCompStringEditor : ComponentEditor {
    override val state: Live<CompStringEditorState>

    /** Sets the text. */
    fun value(value: String?)
}
