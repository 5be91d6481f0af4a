package telriren.editors.components

import telriren.tools.validation.ComponentValidityState
import telriren.tools.visibility.VisibilityState

/**
 * The state of a text-valued editor: its text, validity and visibility.
 */
interface CompStringEditorState : ComponentValidityState, VisibilityState {
    val data: String?
}
