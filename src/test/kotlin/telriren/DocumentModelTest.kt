/*
 * Parses the shared test document and checks the model built over it. Each field type reads as its
 * typed interface with its values, nested table, collection and chart data can be reached, and
 * writing the document back gives the same JSON. A second test edits rows, pages and fields
 * through the model and finds the changes in the serialized document, so the model is shown to
 * work on the maps it was parsed from. A third test runs validateSchema on the full document and
 * on two small documents it must refuse.
 */
package telriren

import telriren.chart.ChartField
import telriren.collection.CollectionField
import telriren.date.DateField
import telriren.dropdown.DropdownField
import telriren.image.ImageField
import telriren.multi_select.MultiSelectField
import telriren.number.NumberField
import telriren.table.TableField
import telriren.text.TextField
import telriren.validation.validateSchema
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

class DocumentModelTest {
    @Test
    fun `parseDocument gives typed fields with their values and keeps the JSON`() {
        val document = parseDocument(documentJson())
        // Fields are keyed by id so each check below finds its field without depending on order;
        // getValue fails the test when an id is missing.
        val fields = document.fields.associateBy { it.id }

        assertEquals("Ada", (fields.getValue("text1") as TextField).value)
        assertEquals(21.0, (fields.getValue("number1") as NumberField).value)
        assertEquals(20000L, (fields.getValue("date1") as DateField).value)
        assertEquals("Yes", (fields.getValue("drop1") as DropdownField).options.first().value)
        assertEquals(listOf("tag_a"), (fields.getValue("multi1") as MultiSelectField).value)
        assertEquals("https://example.test/a.png", (fields.getValue("image1") as ImageField).value.single().url)
        // A field of a type the model does not know still parses, as Type.unknown, instead of
        // failing the whole document.
        assertEquals(Type.unknown, fields.getValue("odd1").type)

        val table = fields.getValue("table1") as TableField
        assertEquals(listOf("Hammer", "Saw"), table.value.map { it.cells.find("col_name")?.value })
        // The first row has no date in col_when, so the typed lookup gives null rather than a
        // cell.
        assertNull(table.value.first().cells.date("col_when"))
        assertEquals(19000L, table.value.last().cells.date("col_when")?.value)

        val collection = fields.getValue("coll1") as CollectionField
        assertEquals("rooms", collection.schema.root()?.id)
        assertEquals("Kettle", collection.value.single().children.find("items")?.value?.single()?.cells?.find("c_item")?.value)

        val chart = fields.getValue("chart1") as ChartField
        assertEquals(50.0, chart.yMax)
        assertEquals(2.0, chart.value.single().points.single().y)

        // Reads formulas, logic and children only so that an error while reading them fails the
        // test; the results are not checked.
        document.fields.forEach { it.formulas; it.logic }
        collection.schema.all().forEach { it.children }
        assertNull(table.value.first().children.find("items"))
        // Compares parsed JSON trees, so formatting does not count; coming after the reads above,
        // it also checks that reading left the maps unchanged.
        assertEquals(json(documentJson()), json(document.toJsonString()))
    }

    @Test
    fun `edits through the model show in the document map`() {
        val document = parseDocument(documentJson())
        val table = document.fields.first { it.id == "table1" } as TableField
        table.value.removeAt(0)
        (table.value.single().cells.find("col_name") as telriren.text.TextCell).value = "Drill"
        document.files.single().pages.removeAt(1)
        document.fields.removeAll { it.id == "chart1" }

        val map = document.toJsonObject().toString()
        // The substrings are page2's and chart1's entries as they would be serialized, so this
        // check depends on the key order the maps keep.
        assertTrue("Drill" in map && "Hammer" !in map && "page2\",\"name" !in map && "chart1\"," !in map)
    }

    @Test
    fun `validateSchema refuses a document the model cannot work with`() {
        assertNull(parseDocument(documentJson()).validateSchema())
        assertNotNull(parseDocument("""{"_id": "d", "files": []}""").validateSchema())
        // A field without _id is refused even though the file itself is well formed.
        assertNotNull(parseDocument("""{"_id": "d", "files": [{"_id": "f"}], "fields": [{"type": "text"}]}""").validateSchema())
    }
}
