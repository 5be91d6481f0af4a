package telriren.editors.components.internal

import telriren.editors.components.ValueEditorState
import telriren.tools.validation.ComponentValidity
import telriren.tools.visibility.Visibility

/**
 * The state of a value editor.
 */
internal data class ValueEditorStateImpl<V>(
    override val data: V,
    override val validity: ComponentValidity,
    override val visibility: Visibility = Visibility.Visible,
) : ValueEditorState<V>
