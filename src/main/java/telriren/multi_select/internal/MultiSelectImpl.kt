/*
 * Binds the multiSelect field, column and cell to the shared typed bases through stringsValue.
 * Values therefore read as lists of strings with non-string items dropped, so a stored ["a", 3]
 * reads as ["a"]. Writes store a mutable copy of the given list.
 */
package telriren.multi_select.internal

import telriren.internal.TypedFieldImpl
import telriren.internal.optionsAt
import telriren.internal.stringsValue
import telriren.multi_select.MultiSelectCell
import telriren.multi_select.MultiSelectColumn
import telriren.multi_select.MultiSelectField
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl
import telriren.utils.Option

/** A multi-select field over its map. */
class MultiSelectFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<List<String>>(wrapped, stringsValue), MultiSelectField {
    /**
     * Options are rebuilt from "options" on every read, and entries that are not maps are skipped.
     */
    override val options: List<Option> get() = toMap().optionsAt("options")
}

/** A multi-select column over its map. */
internal class MultiSelectColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<List<String>>(wrapped, stringsValue), MultiSelectColumn {
    override val options: List<Option> get() = toMap().optionsAt("options")
}

/** A cell of a multi-select column. */
internal class MultiSelectCellImpl(override val column: MultiSelectColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<List<String>>(column, values, stringsValue), MultiSelectCell
