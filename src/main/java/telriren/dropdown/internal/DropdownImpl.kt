/*
 * Binds dropdown fields, columns and cells to their backing maps. Value handling comes from the
 * typed base classes with a string reader, so the value is the chosen option's id. Fields and
 * columns read their options from the map's "options" entry.
 */
package telriren.dropdown.internal

import telriren.dropdown.DropdownCell
import telriren.dropdown.DropdownColumn
import telriren.dropdown.DropdownField
import telriren.internal.TypedFieldImpl
import telriren.internal.optionsAt
import telriren.internal.stringValue
import telriren.table.internal.TypedCellImpl
import telriren.table.internal.TypedColumnImpl
import telriren.utils.Option

/** A dropdown field over its map. */
class DropdownFieldImpl(wrapped: MutableMap<String, Any?>) : TypedFieldImpl<String?>(wrapped, stringValue), DropdownField {
    /**
     * Nothing is cached: the options are read from the map on every get, so an edit to the map
     * shows on the next read.
     */
    override val options: List<Option> get() = toMap().optionsAt("options")
}

/** A dropdown column over its map. */
internal class DropdownColumnImpl(wrapped: MutableMap<String, Any?>) : TypedColumnImpl<String?>(wrapped, stringValue), DropdownColumn {
    /**
     * Read from the column's own map, the same way as for the field, on every get.
     */
    override val options: List<Option> get() = toMap().optionsAt("options")
}

/** A cell of a dropdown column. */
internal class DropdownCellImpl(override val column: DropdownColumn, values: MutableMap<String, Any?>) :
    TypedCellImpl<String?>(column, values, stringValue), DropdownCell
