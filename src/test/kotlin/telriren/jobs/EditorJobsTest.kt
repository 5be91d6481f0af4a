/*
 * Builds one editor from the editor-jobs.json resource and drives it through table, collection,
 * chart, page and navigation jobs. Every changelog the editor emits is stored as a map in changes.
 * Assertions read those maps, the document as re-parsed JSON, and the result of validate(). The
 * identity generator hands out new1, new2 and so on from a counter, and the expected ids assume
 * the counter starts at zero in each test method.
 */
package telriren.jobs

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import telriren.IdentityGenerator
import telriren.editors.chart.ChartEditor
import telriren.editors.collection.CollectionEditor
import telriren.editors.collection.entries.RowEntry
import telriren.editors.collection.entries.TableEntry
import telriren.editors.document.GotoConfig
import telriren.editors.document.NavResponse.Failure
import telriren.editors.document.NavResponse.Success
import telriren.editors.document.Route
import telriren.editors.document.editorOf
import telriren.editors.number.NumberEditor
import telriren.editors.table.ColumnFilter
import telriren.editors.table.HiddenReason
import telriren.editors.table.Origin
import telriren.editors.table.Selection
import telriren.editors.table.SortingOption
import telriren.editors.table.TableEditor
import telriren.editors.text.TextEditor
import telriren.editors.utils.Submission
import telriren.json
import telriren.tools.validation.ComponentInvalid
import telriren.tools.validation.FieldsInvalid
import wisdom.FunctionLibrary
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** One test per caller job on tables, collections, charts, pages and navigation, each from `editorOf`. */
class EditorJobsTest {
    /**
     * Every changelog in the order it was emitted, flattened across events; some tests clear it so
     * later checks see only their own changes.
     */
    private val changes = mutableListOf<Map<String, Any?>>()
    /**
     * Counter behind the identity generator; it is incremented before use, so the first generated
     * id is new1.
     */
    private var ids = 0
    /**
     * Building the editor already runs the chart formula; job 10 sees its point as new1 and its
     * line as new2, so the generator is called at construction.
     */
    private val editor = editorOf(
        EditorJobsTest::class.java.getResource("/editor-jobs.json")!!.readText(),
        identity = IdentityGenerator { "new${++ids}" },
        // trend(y): one line with the point (1, y).
        functions = { builder ->
            builder.include(FunctionLibrary("trend" to { a ->
                listOf(mutableMapOf<String, Any?>("title" to "T", "points" to listOf(mutableMapOf<String, Any?>("x" to 1.0, "y" to a[0]))))
            }))
        },
        onChange = { _, event -> changes += event.changelogs.map { it.toMap() } },
    )

    /**
     * Strips the "field.value." prefix so row changes read as rowCreate or rowMove, while targets
     * without that prefix, such as field.update, stay whole.
     */
    private fun targets() = changes.map { (it["target"] as String).removePrefix("field.value.") }
    /**
     * Defaults to the newest changelog's change map.
     */
    private fun change(i: Int = changes.lastIndex) = changes[i]["change"] as Map<*, *>
    /**
     * Serializes the whole document and parses it again on each call; an unknown id throws from
     * first.
     */
    private fun field(id: String): JsonObject =
        json(editor.toDocument().toJsonString()).jsonObject["fields"]!!.jsonArray.map { it.jsonObject }.first { it["_id"] == json("\"$id\"") }
    /** What [key] picks from each item of the field's JSON value, as text. */
    private fun values(id: String, key: (JsonObject) -> JsonElement?) =
        field(id)["value"]!!.jsonArray.map { (key(it.jsonObject) as? JsonPrimitive)?.content }
    /**
     * Fails unless validation returns FieldsInvalid, then flattens every field's messages into one
     * list.
     */
    private fun invalid() = assertIs<FieldsInvalid>(editor.validate()).invalid.flatMap { it.messages }

    @Test
    fun `job 8 table rows, cells, selection, multi-row edit, filters, required and column logic`() {
        val table = editor.fields.find("tab1") as TableEditor
        table.rows.create(false)
        val after = table.rows.appendAfter("r1")!!
        table.rows.down("r1")
        table.rows.delete(listOf("new1"))
        after.text("c_name")!!.value("Bolt")
        assertEquals(listOf("rowCreate", "rowCreate", "rowMove", "rowDelete", "rowUpdate"), targets())
        // create(false) appends new1 at the end: r1, r2, new1. appendAfter("r1") gives r1, new2,
        // r2, new1, so new2 is at index 1. down("r1") gives new2, r1, r2, new1, so r1 is at index
        // 1.
        assertEquals(listOf(1, 1), listOf(change(1)["targetRowIndex"], change(2)["targetRowIndex"]))
        assertEquals(json("""["new2", "r1", "r2"]"""), field("tab1")["rowOrder"])
        // The new row serializes only the cell that was set.
        assertEquals(json("""{"c_name": "Bolt"}"""), field("tab1")["value"]!!.jsonArray[0].jsonObject["cells"])

        val r1 = table.rows.find("r1")!!
        table.select(r1, Origin.User)
        assertEquals(Selection.Some(listOf(r1)), table.selection())
        table.selectAll()
        table.edit()
        // After selectAll and edit, one form edits all three rows; setting c_qty there applies to
        // each of them on submit.
        table.state.value.form!!.number("c_qty")!!.value(9.0)
        val progress = mutableListOf<Submission>()
        table.submit { progress += it }
        assertEquals(Submission.Submitted(3), progress.last())
        // Submit reports four steps, ending with Submitted(3) for the three selected rows.
        assertEquals(4, progress.size)
        assertEquals(List(3) { "9.0" }, values("tab1") { it["cells"]!!.jsonObject["c_qty"] })

        with(table.filters) {
            (addFilter().select(table.columns.find("c_name")) as ColumnFilter.TextColumnFilter).value = "a"
            addSorter()!!.select(table.columns.find("c_name"))
            updateSorterValue(SortingOption.Descending)
            enable()
            apply()
        }
        // The text filter on c_name and the descending sort leave r2 before r1.
        assertEquals(listOf("r2", "r1"), table.rows.state.value.displaying().map { it.row.id })
        // new2, named Bolt, fails the "a" filter and reports FILTER as its hidden reason.
        assertEquals(HiddenReason.FILTER, after.state.value.visibility.reason())
        // The columns a filter may take are those no current filter uses.
        table.filters.removeFilter(table.filters.state.value.filters.single().id)
        // With its only filter removed, both columns are offered again.
        assertEquals(listOf("c_name", "c_qty"), table.filters.state.value.columns.map { it.id })

        table.filters.disable()
        table.rows.delete(listOf("new2", "r1", "r2"))
        // With every row gone, the required table is invalid both as a component and in the
        // editor's validation.
        assertIs<ComponentInvalid>(table.state.value.validity)
        assertEquals(listOf("Component Items is required"), invalid())

        (editor.fields.find("t1") as TextEditor).value("hide")
        // Setting t1 to "hide" sets hidden on column index 1; job 12 names that column c_qty.
        assertEquals(json("true"), field("tab1")["tableColumns"]!!.jsonArray[1].jsonObject["hidden"])
    }

    @Test
    fun `job 9 collection entries, rows, nested table logic, filter and validity`() {
        val coll = editor.fields.find("coll1") as CollectionEditor
        fun entries() = coll.state.value.entries.map { e ->
            e.id + if ((e as? RowEntry)?.hidden ?: (e as TableEntry).hidden) " hidden" else ""
        }
        // Fails with ClassCastException if the id is not a row entry.
        fun row(id: String) = coll.state.value.entries.first { it.id == id } as RowEntry
        // expandRow adds the room1/items table entry, which the toggle then collapses, so item1 is
        // not listed.
        coll.expandRow(row("room1"))
        coll.toggle(coll.state.value.entries.first { it.id == "room1/items" })
        assertEquals(listOf("rooms", "room1", "room1/items"), entries())
        coll.toggle(row("room1"))
        coll.toggle(row("room1"))
        // Collapsing and expanding room1 lists item1 again, so the collapse of room1/items is not
        // kept.
        assertEquals(listOf("rooms", "room1", "room1/items", "room1/items/item1"), entries())
        val items = (coll.state.value.entries.first { it.id == "room1/items" } as TableEntry).table
        items.rows.find("item1")!!.text("c_item")!!.value("Mug")
        // The parent path is room1's index in the root table, 0, then the nested table's items.
        assertEquals("0.items", change()["parentPath"])

        coll.root().rows.find("room1")!!.text("c_room")!!.value("Attic")
        // Renaming room1 to Attic marks its nested table and that table's row hidden, but they
        // stay in the entry list.
        assertEquals(listOf("rooms", "room1", "room1/items hidden", "room1/items/item1 hidden"), entries())

        coll.select(row("room1"), Origin.User)
        coll.addAfter()
        coll.select(row("new1"), Origin.User)
        coll.moveUp()
        coll.edit()
        coll.addFormAfter()
        assertEquals("new2", coll.state.value.form?.id)
        // Two cell updates, addAfter's create, moveUp's move, then addFormAfter's create of new2.
        assertEquals(listOf("rowUpdate", "rowUpdate", "rowCreate", "rowMove", "rowCreate"), targets())
        // The newest create, from addFormAfter, is on the root table: its parent path is empty and
        // its schema is rooms.
        assertEquals(listOf("", "rooms"), listOf(change()["parentPath"], change()["schemaId"]))
        // new1 and new2 stand before room1 now.
        items.rows.find("item1")!!.text("c_item")!!.value("Cup")
        // The same nested cell now reports parent path 2.items because two rooms precede room1.
        assertEquals("2.items", change()["parentPath"])
        assertEquals(listOf("new1", "new2", "room1"), values("coll1") { it["_id"] })

        with(coll.filters.select("rooms")!!) {
            (addFilter().select(schema.columns.single()) as ColumnFilter.TextColumnFilter).value = "att"
            enable()
            apply()
        }
        // The "att" filter on the rooms schema leaves only room1.
        assertEquals(listOf("rooms", "room1"), entries())
        assertFalse(coll.isMulti())

        coll.filters.current.value!!.disable()
        coll.selectAll(coll.state.value.entries[0] as TableEntry)
        coll.delete()
        // Selecting every root row and deleting gives one rowDelete per room: new1, new2 and
        // room1.
        assertEquals(List(3) { "rowDelete" }, targets().takeLast(3))
        assertEquals(listOf("Component Rooms is required"), invalid())
    }

    @Test
    fun `job 10 chart lines from the formula and its input, line, point and axis edits, required`() {
        val chart = editor.fields.find("ch1") as ChartEditor
        // The trend formula's point (1, y) uses 3.0 from the input field at construction, and the
        // point and line receive generated ids.
        assertEquals(json("""[{"title": "T", "points": [{"x": 1.0, "y": 3.0, "_id": "new1"}], "_id": "new2"}]"""), field("ch1")["value"])
        changes.clear()
        (editor.fields.find("n1") as NumberEditor).value(5.0)
        assertEquals(listOf(5.0), chart.lines.all().single().points().map { it.y() })
        // Changing n1 records the chart's update before n1's own change, and only once.
        assertEquals(listOf("ch1", "n1"), changes.map { it["fieldId"] }, "the chart reports its new lines once")
        changes.clear()

        val line = chart.lines.add("Second", "l2", null)
        line.title("Renamed")
        val point = line.add().apply { x(2.0); y(4.0); label("peak") }.point
        chart.axes.x.label = "Day"
        chart.axes.y.max = 10.0
        // Eight calls, eight updates: the new line, its title, the new point, x, y, label, the
        // x-axis label and the y-axis maximum.
        assertEquals(List(8) { "field.update" }, targets())
        // The newest update carries the chart's axis settings.
        assertEquals(listOf("Day", 10.0), listOf(change()["xTitle"], change()["yMax"]))
        val chartJson = field("ch1")
        assertEquals(listOf(json("\"Day\""), json("10.0")), listOf(chartJson["xTitle"], chartJson["yMax"]))
        // JsonObject equality compares content, so key order does not matter here.
        assertEquals(json("""{"_id": "${point.id}", "label": "peak", "x": 2.0, "y": 4.0}"""), chartJson["value"]!!.jsonArray[1].jsonObject["points"]!!.jsonArray[0])

        chart.lines.remove("T")
        chart.lines.find("l2")!!.remove("peak")
        // The trend line goes and l2 keeps no point, and the required chart is then reported
        // invalid.
        assertEquals(listOf("Component Trend is required"), invalid())
    }

    @Test
    fun `job 11 pages list, find, navigate, duplicate with and without values, delete`() {
        val pages = editor.pages
        pages.navigate(pages.find("p2")!!.page)
        assertEquals("p2", pages.current?.id)

        val copy = pages.find("p1")!!.duplicate("Copy")!!.page
        val empty = pages.find("p1")!!.duplicate("Empty", keepValues = false)!!.page
        // Each duplicate is inserted right after p1, so the later one, Empty, comes before Copy.
        assertEquals(listOf("p1", empty.id, copy.id, "p2"), pages.pages.map { it.id })
        // Each duplicate gives three field.create changes and then one page.create.
        assertEquals(List(2) { List(3) { "field.create" } + "page.create" }.flatten(), targets())
        val texts = listOf(copy, empty).map { editor.fields.find(it.positions[0].field) as TextEditor }
        // keepValues keeps the text value show in Copy, while Empty starts with null.
        assertEquals(listOf("show", null), texts.map { it.state.value.data })
        assertEquals(emptyList(), (editor.fields.from(empty.id).last() as TableEditor).component.value)

        changes.clear()
        assertTrue(pages.find("p2")!!.delete())
        // Deleting p2 deletes its two fields, coll1 among them, before the page itself.
        assertEquals(listOf("field.delete", "field.delete", "page.delete"), targets())
        assertNull(editor.fields.find("coll1"))
        assertTrue(pages.find("p1")!!.delete())
        assertTrue(pages.find(copy.id)!!.delete())
        // The last remaining page cannot be deleted; delete returns false and the page stays.
        assertFalse(pages.find(empty.id)!!.delete())
        assertEquals(listOf(empty.id), pages.pages.map { it.id })

        // A field that a later file positions stays when its page in the first file goes.
        val secondFile = """]}]}, {"_id": "f2", "pages": [{"_id": "q1", "fieldPositions": [{"_id": "fq", "field": "coll1"}]}]}],"""
        // Every "]}]}]," in the resource text is replaced, which adds a second file whose page q1
        // positions coll1.
        val twoFiles = editorOf(EditorJobsTest::class.java.getResource("/editor-jobs.json")!!.readText().replace("]}]}],", secondFile))
        assertTrue(twoFiles.pages.find("p2")!!.delete())
        // coll1 survives the deletion of p2 because q1 still positions it.
        assertEquals(listOf("t1", "n1", "tab1", "coll1"), twoFiles.toDocument().fields.map { it.id })
    }

    @Test
    fun `job 12 goto a page, a field, a table row and column, a collection row`() {
        assertEquals(Success, editor.goto("p2"))
        assertEquals("p2", editor.pages.current?.id)
        // A route of page and field position scrolls to that position, here index 1 on p1.
        assertEquals(Success, editor.goto("p1/fp_n"))
        assertEquals(1, editor.navigationTarget.value?.scrollToFieldIndex)

        val table = editor.fields.find("tab1") as TableEditor
        assertEquals(Success, editor.goto("p1/fp_tab/r2/c_qty", GotoConfig(open = true)))
        assertEquals(2, editor.navigationTarget.value?.scrollToFieldIndex)
        // r2 is row index 1, and open = true asks the table to open the row form.
        assertEquals(listOf(1, "c_qty", true), table.gotoTarget.value!!.let { listOf(it.rowIndex, it.columnId, it.openRowForm) })
        // An unknown row makes the route fail.
        assertEquals(Failure, editor.goto("p1/fp_tab/r9"))
        (editor.fields.find("t1") as TextEditor).value("hide")
        // A column hidden by column logic cannot be a target, though its row exists.
        assertEquals(Failure, editor.goto("p1/fp_tab/r2/c_qty"), "column logic hides c_qty")
        assertEquals(Success, editor.goto("p1/fp_tab/r2/c_name"))

        val coll = editor.fields.find("coll1") as CollectionEditor
        assertEquals(Success, editor.goto(Route.RowRoute("p2", "fp_coll", "item1")))
        assertEquals(0, editor.navigationTarget.value?.scrollToFieldIndex)
        // The row route finds item1 inside the nested items table of room1.
        assertEquals("room1/items/item1", coll.gotoTarget.value?.rowEntry?.id)
        // rowIndex indexes the collection's entry list, so the target row is listed there.
        assertEquals("room1/items/item1", coll.state.value.entries[coll.gotoTarget.value!!.rowIndex].id)

        editor.clearNavigationTarget()
        assertNull(editor.navigationTarget.value)
    }
}
