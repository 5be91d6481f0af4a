/*
 * Describes a row to navigate to by id and index, with an optional manager and entry, plus display
 * flags.
 */
package telriren.editors.document

import telriren.editors.collection.entries.RowEntry
import telriren.editors.table.RowManager

/**
 * Flag defaults match GotoConfig.Default, and rowManager and rowEntry may be null.
 */
data class GotoRowTarget(
    val rowId: String,
    val rowIndex: Int,
    val rowManager: RowManager?,
    val rowEntry: RowEntry?,
    val openRowForm: Boolean = false,
    val animate: Boolean = true,
    val focus: Boolean = false,
    /** Column to target within the row, if any. */
    val columnId: String? = null,
)
