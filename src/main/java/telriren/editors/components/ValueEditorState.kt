package telriren.editors.components

import telriren.tools.validation.ComponentValidityState
import telriren.tools.visibility.VisibilityState

/**
 * The state of a value editor: its value, validity and visibility.
 */
interface ValueEditorState<out V> : ComponentValidityState, VisibilityState {
    val data: V
}
