package telriren.editors.table

import cinematic.Live
import telriren.table.Row

/**
 * The rows of a table editor, kept in step with the table's rows in the document.
 */
interface Rows {
    val state: Live<RowState>

    fun all(): List<RowManager>

    /** The manager of the row with this row id. */
    fun find(rowId: String): RowManager?

    /**
     * A new row: appended with the columns' default values, or, when [detached], an empty row
     * outside the table for the form of a multi-row edit.
     */
    fun create(detached: Boolean): RowManager

    /** Adds a new row after the row [rowId]; null when there is no such row. */
    fun appendAfter(rowId: String): RowManager?

    fun up(rowId: String): RowResult<Row>

    fun down(rowId: String): RowResult<Row>

    /** Deletes the rows with these row ids and returns their managers. */
    fun delete(rowIds: List<String>): List<RowManager>

    /**
     * Hides, for the FILTER reason, the visible rows that fail the filters of [editor]'s filter
     * state, orders the rows by its sorter, and returns the visible rows that pass.
     */
    fun applyFilters(editor: TableEditor): List<RowManager>

    /** Shows again the rows hidden by filters and drops the sorter. */
    fun disableFilters()
}

/**
 * The rows of a table editor at one moment.
 */
interface RowState {
    val all: List<RowManager>

    /** The rows not hidden by filters, in the sorter's order. */
    fun displaying(): List<RowManager>
}

/** A moved [row] and its new index; an index below 0 means nothing moved. */
data class RowResult<T>(val row: T?, val index: Int)
