package telriren.editors.components

import cinematic.Live

/**
 * The editor of a component holding one typed value.
 */
interface ValueEditor<V> : ComponentEditor {
    override val state: Live<ValueEditorState<V>>

    /** Sets the value. */
    fun value(value: V)
}
