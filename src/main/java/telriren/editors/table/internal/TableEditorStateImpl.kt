/*
 * An immutable snapshot of a table editor's validity, ordered row managers, optional form row
 * manager and row visibility, replaced whole through copy.
 */
package telriren.editors.table.internal

import telriren.editors.table.RowManager
import telriren.editors.table.RowVisibility
import telriren.editors.table.TableEditorState
import telriren.tools.validation.ComponentValidity

internal data class TableEditorStateImpl(
    override val validity: ComponentValidity,
    override val rows: List<RowManager>,
    override val form: RowManager?,
    override val visibility: RowVisibility
) : TableEditorState
