/*
 * Tests the table editor through the `Editors` fixture: column filters and sorters on their own
 * and applied together, multi-row form edits, single-row form navigation, row create, move and
 * delete with their change-log payloads, column logic, and `goto` failures. Each test works on a
 * fresh fixture held in instance properties. State is read both from `table.state`, the displayed
 * order, and from the underlying `TableField`, which holds the stored value and `rowOrder`.
 */
package telriren.editors.table

import telriren.editors.date.DateEditor
import telriren.editors.document.GotoConfig
import telriren.editors.document.NavResponse
import telriren.editors.table.utils.sort
import telriren.editors.utils.Submission
import telriren.editors.utils.localTimeZone
import telriren.parseDocument
import telriren.table.TableField
import telriren.text.TextField
import telriren.utils.Option
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertNull
import kotlin.test.assertTrue

class TableEditorTest {
    private val editors = Editors()
    private val table = editors.table()
    private val field = table.component as TableField

    /**
     * `ids` follows the editor's row state, while `names` follows the field's stored value order.
     */
    private fun ids() = table.state.value.rows.map { it.row.id }
    private fun names() = field.value.map { it.cells.find("col_name")?.value }

    @Test
    fun `each column filter keeps the rows its rule matches`() {
        val t = parseDocument(FILTER_TABLE).fields.single() as TableField
        // Builds a filter for the column with this id and keeps the ids of rows it matches. An
        // unknown or null id gives the filter a null column.
        fun keeps(column: String?, value: Any?) =
            t.value.filter { row -> ColumnFilter(t.columns.find { it.id == column }, value, "f").matches(row) }.map { it.id }
        // "AP" keeps "apple" but not "pear", so text matching ignores case and matches part of the
        // text.
        assertEquals(listOf("a"), keeps("t", "AP"))
        assertEquals(listOf("b"), keeps("n", "5"))
        // A blank value keeps every row, and so does a null value or a null column below.
        assertEquals(listOf("a", "b"), keeps("n", " "))
        assertEquals(listOf("a"), keeps("d", Option("o1", "One")))
        // Row b's multi-select holds o1 and o2, and row a holds only o1, so only b contains o2.
        assertEquals(listOf("b"), keeps("m", Option("o2", "Two")))
        // Barcode "99" keeps "9990" and drops "123".
        assertEquals(listOf("b"), keeps("b", "99"))
        // The date filter keeps the row whose stored time is exactly 100.
        assertEquals(listOf("a"), keeps("w", 100L))
        assertEquals(listOf("a", "b"), keeps("t", null))
        assertEquals(listOf("a", "b"), keeps(null, "x"))
    }

    @Test
    fun `the sorter orders rows by text, number and option value, and None keeps them`() {
        // Sorts all rows with a sorter on the named column and returns their ids.
        fun order(column: String, sort: SortingOption) =
            table.rows.all().sort(ColumnSorter(field.columns.first { it.id == column }, "s", sort)).map { it.row.id }
        assertEquals(listOf("row2", "row1"), order("col_name", SortingOption.Descending))
        // row2's qty is 5 and row1's is 2, so descending puts row2 first.
        assertEquals(listOf("row2", "row1"), order("col_qty", SortingOption.Descending))
        assertEquals(listOf("row2", "row1"), order("col_kind", SortingOption.Ascending))
        // None leaves the rows in their current order.
        assertEquals(listOf("row1", "row2"), order("col_qty", SortingOption.None))
    }

    @Test
    fun `applied filters hide failing rows and order the rest, and disabling shows them again`() {
        // This new row has no name, so the "a" text filter below hides it.
        val added = table.rows.create(false)
        with(table.filters) {
            val filter = addFilter().select(field.columns.first { it.id == "col_name" }) as ColumnFilter.TextColumnFilter
            filter.value = "a"
            addSorter()!!.select(field.columns.first { it.id == "col_qty" })
            updateSorterValue(SortingOption.Descending)
            enable()
            apply()
        }
        // Rows that pass are ordered by qty descending: row2 (5), then row1 (2).
        assertEquals(listOf("row2", "row1"), table.rows.state.value.displaying().map { it.row.id })
        assertEquals(HiddenReason.FILTER, added.state.value.visibility.reason())
        assertFalse(table.isMulti())
        table.goto("row1", null, GotoConfig())
        // row1 is second among the shown rows, so its index is 1.
        assertEquals(1, table.gotoTarget.value?.rowIndex, "the row's place among the rows shown")

        table.filters.disable()
        // Disabling the filters shows every row again in its stored order, with the added row
        // last.
        assertEquals(listOf("row1", "row2", added.row.id), table.rows.state.value.displaying().map { it.row.id })
        assertTrue(table.isMulti())
    }

    @Test
    fun `a multi-row edit copies the form's filled cells into each selected row with progress`() {
        // Selecting every row reports Selection.All.
        table.rows.all().forEach { table.select(it, Origin.User) }
        assertEquals(Selection.All, table.selection())
        table.edit()
        val form = table.state.value.form!!
        // The form edits a new row that is not one of the table's rows.
        assertFalse(form.row.id in ids())
        form.text("col_name")!!.value("Bolt")
        // Edits in the form send no change logs until the form is submitted.
        assertTrue(editors.changes.isEmpty())

        val progress = mutableListOf<Submission>()
        table.submit { progress += it }
        // Progress reports Submitting(i, 2) before each of the two rows, then Submitted(2).
        assertEquals(listOf(Submission.Submitting(0, 2), Submission.Submitting(1, 2), Submission.Submitted(2)), progress)
        assertEquals(listOf("Bolt", "Bolt"), names())
        // qty was not filled in the form, so each row keeps its own qty, 2 and 5.
        assertEquals(listOf(2.0, 5.0), field.value.map { it.cells.find("col_qty")?.value })
        assertEquals(2, editors.changes.count { it["target"] == "field.value.rowUpdate" })
        assertNull(table.state.value.form)
    }

    @Test
    fun `one selected row opens in the form, and next and prev move it`() {
        table.select(table.rows.find("row1"), Origin.User)
        table.edit()
        val first = table.state.value.form!!
        assertEquals("row1", first.row.id)
        assertEquals("row2", first.next()?.row?.id)
        // After `next()` the form holds row2, the last row, so a further `next()` returns null.
        assertNull(table.state.value.form!!.next())
        assertEquals("row1", table.state.value.form!!.prev()?.row?.id)

        table.state.value.form!!.text("col_name")!!.value("Chisel")
        val sent = editors.changes.size
        table.submit { }
        // The form holds row1's own values, so submitting it sends no change logs.
        assertEquals(sent, editors.changes.size, "submitting the row onto itself changes nothing")
    }

    @Test
    fun `row changes keep value and rowOrder in step and send their payloads`() {
        val added = table.rows.create(false)
        var change = editors.last()
        assertEquals("field.value.rowCreate", change["target"])
        // There are two rows already, so the new row goes in at index 2. Its cells hold only
        // col_qty, set to 1.0.
        assertEquals(2, change["targetRowIndex"])
        assertEquals(mapOf("col_qty" to 1.0), (change["row"] as Map<*, *>)["cells"])
        assertEquals(1.0, added.row.cells.find("col_qty")?.value)

        table.rows.down("row1")
        change = editors.last()
        // Moving row1 down puts it at index 1.
        assertEquals(listOf("field.value.rowMove", "row1", 1), listOf(change["target"], change["rowId"], change["targetRowIndex"]))
        assertEquals(listOf("row2", "row1", added.row.id), field.rowOrder)
        // The field's rowOrder and the editor's displayed order stay the same.
        assertEquals(field.rowOrder, ids())
        // row2 is already first, so moving it up reports index -1.
        assertEquals(-1, table.rows.up("row2").index)

        table.rows.delete(listOf(added.row.id))
        // A delete log carries only the row id and the target.
        assertEquals(mapOf("rowId" to added.row.id, "target" to "field.value.rowDelete"), editors.last())
        assertEquals(listOf("row2", "row1"), field.value.map { it.id })
        assertEquals(listOf("row2", "row1"), field.rowOrder)

        val row1 = table.rows.find("row1")!!
        (row1.find("col_when") as DateEditor).value(123L)
        change = editors.last()
        // A date cell update sends the cell and the local time zone id as "tz".
        assertEquals(mapOf("col_when" to 123L), (change["row"] as Map<*, *>)["cells"])
        assertEquals(localTimeZone.id, (change["row"] as Map<*, *>)["tz"])
        row1.text("col_name")!!.value("Nail")
        change = editors.last()
        assertEquals(listOf("field.value.rowUpdate", "col_name"), listOf(change["target"], change["columnId"]))
        // A text cell update names its column and sends no "tz".
        assertFalse("tz" in (change["row"] as Map<*, *>))
    }

    @Test
    fun `column logic hides a column while the field it reads matches`() {
        // Hides col_qty while text1 equals "Ada"; the condition is inserted just after the
        // column's title.
        val logic = """"logic": {"eval": "and", "action": "hide", "conditions": [{"field": "text1", "condition": "equals", "value": "Ada"}]}"""
        val editors = Editors(telriren.documentJson().replace(""""title": "Qty",""", """"title": "Qty", $logic,"""))
        val table = editors.table()
        val qty = table.component.columns.first { it.id == "col_qty" }
        // The logic does not take effect until `resolveConditions` is called, and it is applied
        // again on each call.
        assertFalse(qty.hidden)
        table.resolveConditions()
        assertTrue(qty.hidden)
        (editors.document.fields.first { it.id == "text1" } as TextField).value = "Bob"
        table.resolveConditions()
        assertFalse(qty.hidden)
    }

    @Test
    fun `goto fails for a missing column and a hidden row`() {
        // A column id that does not exist fails even when the row exists.
        assertEquals(NavResponse.Failure, table.goto("row2", "col_none", GotoConfig()))
        table.rows.find("row1")!!.setHidden(true, HiddenReason.MANUAL, false)
        // A manually hidden row cannot be reached.
        assertEquals(NavResponse.Failure, table.goto("row1", null, GotoConfig()))
    }

    private companion object {
        /**
         * Two rows, a and b, with a column of each filter type; each column id is a single letter.
         */
        const val FILTER_TABLE = """{"_id": "d", "files": [], "fields": [{"_id": "t1", "type": "table",
            "tableColumns": [{"_id": "t", "type": "text"}, {"_id": "n", "type": "number"},
              {"_id": "d", "type": "dropdown", "options": [{"_id": "o1", "value": "One"}]},
              {"_id": "m", "type": "multiSelect", "options": [{"_id": "o1", "value": "One"}, {"_id": "o2", "value": "Two"}]},
              {"_id": "b", "type": "barcode"}, {"_id": "w", "type": "date"}],
            "value": [{"_id": "a", "cells": {"t": "apple", "n": 2, "d": "o1", "m": ["o1"], "b": "123", "w": 100}},
              {"_id": "b", "cells": {"t": "pear", "n": 5, "d": "o2", "m": ["o1", "o2"], "b": "9990", "w": 200}}]}]}"""
    }
}
