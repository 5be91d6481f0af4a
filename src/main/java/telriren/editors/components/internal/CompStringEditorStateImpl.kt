/*
 * Immutable state for a string component editor: the current text, which may be null, its
 * validity, and its visibility, visible by default.
 */
package telriren.editors.components.internal

import telriren.editors.components.CompStringEditorState
import telriren.tools.validation.ComponentValidity
import telriren.tools.visibility.Visibility

internal data class CompStringEditorStateImpl(
    override val data: String? = null,
    override val validity: ComponentValidity,
    override val visibility: Visibility = Visibility.Visible
) : CompStringEditorState
