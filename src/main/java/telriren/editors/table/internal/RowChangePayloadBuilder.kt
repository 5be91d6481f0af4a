/*
 * Builds the map payloads that describe row create, move, delete and update changes, using the
 * column list given at construction. A create payload replaces the row's cells with the columns'
 * default values. An update payload carries only the one changed cell plus the full column list.
 * Both strip "deleted" from the row map and may drop "children" and "tz".
 */
package telriren.editors.table.internal

import telriren.barcode.BarcodeColumn
import telriren.block.BlockColumn
import telriren.date.DateColumn
import telriren.dropdown.DropdownColumn
import telriren.editors.table.RowManager
import telriren.events.ChangeLog
import telriren.file.FileColumn
import telriren.image.ImageColumn
import telriren.multi_select.MultiSelectColumn
import telriren.number.NumberColumn
import telriren.signature.SignatureColumn
import telriren.table.Cells
import telriren.table.Column
import telriren.table.Row
import telriren.table.internal.CellsImpl
import telriren.text.TextColumn
import telriren.text_area.TextAreaColumn

/** The builder of the row change values that AbstractTableEditor sends. */
internal typealias TableChangeLogBuilder = RowChangePayloadBuilder

internal class RowChangePayloadBuilder(private val columns: List<Column>) {

    fun buildRowCreateChangeValue(
        rowManager: RowManager,
        index: Int,
        includeChildren: Boolean
    ): MutableMap<String, Any?> {
        // Cells come from column defaults, not from the row's current cells, so a created row
        // starts with each column's configured value.
        val defaultCells = buildDefaultCells()
        val rowMap = rowManager.row.toMap().toMutableMap().apply {
            if (!includeChildren) this.remove("children")
            // "tz" is kept only if at least one column is a DateColumn; a table without date
            // columns sends no timezone.
            if (this@RowChangePayloadBuilder.columns.none { it is DateColumn }) this.remove("tz")
            this.remove("deleted")
            this["cells"] = defaultCells.toMap()
        }
        return mutableMapOf(
            "targetRowIndex" to index,
            "row" to rowMap
        )
    }

    /**
     * rowId is null when row is null; the index is passed through unchanged.
     */
    fun buildRowMoveChangeValue(row: Row?, index: Int): MutableMap<String, Any?> {
        return mutableMapOf(
            "rowId" to row?.id,
            "targetRowIndex" to index
        )
    }

    fun buildRowDeleteChangeValue(rowManager: RowManager): MutableMap<String, Any?> {
        return mutableMapOf(
            "rowId" to rowManager.row.id
        )
    }

    fun buildRowUpdateChangeValue(
        columnId: String,
        row: Row,
        changeLog: ChangeLog
    ): MutableMap<String, Any?> {
        // The new value is read from the change log's "change" map; if that entry is missing or
        // not a map, the cell is sent as null.
        val value = (changeLog.toMap()["change"] as? Map<*, *>)?.get("value")
        val cellId = changeLog.fieldId
        val cells = mutableMapOf(cellId to value)
        val rowMap = row.toMap().toMutableMap().apply {
            this["cells"] = cells
            // Timezone is dropped when this row has no date under columnId, so a non-date column
            // or an empty date cell sends no "tz".
            if (row.cells.date(columnId) == null) {
                this.remove("tz")
            }
            this.remove("deleted")
            this.remove("children")
        }
        return mutableMapOf(
            "columnId" to columnId,
            "rowId" to row.id,
            "row" to rowMap,
            "columns" to columns
        )
    }

    /**
     * Example: a text column whose value is "" is still included, because only null and empty
     * mutable lists are skipped, while an image column with no images is left out.
     */
    internal fun buildDefaultCells(): Cells {
        val defaults = columns.mapNotNull { column ->
            val value = defaultValue(column)
            if (shouldInclude(value)) column.id to value else null
        }.toMap().toMutableMap()
        return CellsImpl(columns, defaults)
    }

    /**
     * Image and file values become mutable lists of maps, and multi-select values are copied to a
     * mutable list, so shouldInclude can drop them when empty; unmatched column types yield null.
     */
    private fun defaultValue(column: Column): Any? {
        return when (column) {
            is TextColumn -> column.value
            is TextAreaColumn -> column.value
            is BarcodeColumn -> column.value
            is NumberColumn -> column.value
            is DateColumn -> column.value
            is DropdownColumn -> column.value
            is SignatureColumn -> column.value
            is BlockColumn -> column.value
            is ImageColumn -> column.value.map { it.toMap() }.toMutableList()
            is FileColumn -> column.value.map { it.toMap() }.toMutableList()
            is MultiSelectColumn -> column.value.toMutableList()
            else -> null
        }
    }

    private fun shouldInclude(value: Any?): Boolean {
        return when (value) {
            null -> false
            is MutableList<*> -> value.isNotEmpty()
            else -> true
        }
    }
}
