/*
 * Builds a ChartEditorImpl over the chart1 field of the test document with a stub page collection
 * and collects every change event it sends. The tests check required-field validity, line and
 * point edits as they land in the document JSON and in the last change's map, axis setters, and
 * the turning of loose maps into lines. chartJson serializes the document on every call, so each
 * assertion sees the maps as they are at that moment.
 */
package telriren.editors.chart

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import telriren.IdentityGenerator
import telriren.Page
import telriren.chart.ChartField
import telriren.collections.PageCollection
import telriren.documentJson
import telriren.editors.chart.internal.ChartEditorImpl
import telriren.events.ChangeEvent
import telriren.json
import telriren.parseDocument
import telriren.tools.validation.ComponentInvalid
import telriren.tools.validation.ComponentValid
import wisdom.resolutionResource
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertIs
import kotlin.test.assertNull

class ChartEditorTest {
    private val document = parseDocument(documentJson())
    private val field = document.fields.first { it.id == "chart1" } as ChartField
    private val events = mutableListOf<ChangeEvent>()
    /**
     * A stub that only lists the first file's pages; it has no current page, finds nothing and
     * ignores navigation.
     */
    private val pages = object : PageCollection {
        override val pages: List<Page> get() = document.files.first().pages
        override val current: Page? = null
        override fun find(id: String) = null
        override fun navigate(page: Page) {}
    }
    private val editor = ChartEditorImpl(
        field, { emptyList() }, resolutionResource { }, null, document, IdentityGenerator.default, pages, { events += it },
    )

    /**
     * The change map of the latest event; the cast fails the test if it is missing or not a map.
     */
    private fun lastChange() = events.last().changelogs.single().toMap()["change"] as Map<*, *>

    private fun chartJson() =
        document.toJsonObject()["fields"]!!.jsonArray.map { it.jsonObject }.first { it["_id"].toString() == "\"chart1\"" }

    private fun lines(chart: JsonObject = chartJson()) = chart["value"]!!.jsonArray

    @Test
    fun `a required chart is invalid until a line has a point`() {
        field.required = true
        // Clearing all lines leaves the required chart with nothing to accept.
        editor.lines.replaceAll(null)
        assertEquals(listOf("Component Trend is required"), assertIs<ComponentInvalid>(editor.state.value.validity).messages)
        val line = editor.lines.add("Empty", null, null)
        // A line with no points still leaves the chart invalid; adding one point makes it valid.
        assertIs<ComponentInvalid>(editor.state.value.validity)
        line.add()
        assertIs<ComponentValid>(editor.state.value.validity)
    }

    @Test
    fun `line and point edits change the field and send the chart map`() {
        // The second argument gives the new line its id, line2.
        val line = editor.lines.add("Second", "line2", null)
        val point = line.add()
        point.x(3.0)
        point.label("peak")
        line.title("Renamed")
        line.description("About")
        // A new point starts at y 0.0, and each line is written with deleted false.
        assertEquals(
            json("""{"_id": "line2", "title": "Renamed", "description": "About", "deleted": false,
                "points": [{"_id": "${point.point.id}", "label": "peak", "x": 3.0, "y": 0.0}]}"""),
            lines()[1],
        )
        // Six edits send six events: line, point, x, label, title and description.
        assertEquals(6, events.size)
        val change = lastChange()
        assertEquals(listOf("line1", "line2"), (change["value"] as List<*>).map { (it as telriren.chart.Line).id })
        assertEquals("Day", change["xTitle"])
        // Line edits send the axes as the field holds them, so an unset xMin stays null; the axis
        // test below gets defaults instead.
        assertNull(change["xMin"])

        // Lines and points are found by id or title / label.
        assertEquals("line2", editor.lines.find("Renamed")?.line?.id)
        assertEquals(2.0, editor.lines.find("line1")?.find("a")?.y())
        assertEquals("peak", editor.lines.find("line2")?.remove("peak")?.label)
        // Line is line1's title, so the lookup by title removes line1 and returns it.
        assertEquals("line1", editor.lines.remove("Line")?.id)
        assertEquals(json("""[{"_id": "line2", "title": "Renamed", "description": "About", "deleted": false, "points": []}]"""), lines())
        assertEquals(listOf("line2"), editor.lines.all.value.map { it.line.id })
        // The two removals add two more events.
        assertEquals(8, events.size)
    }

    @Test
    fun `axis edits write into the field and report the axes with defaults`() {
        editor.axes.x.label = "Time"
        editor.axes.y.max = 80.0
        editor.axes.x.min = -5.0
        val chart = chartJson()
        assertEquals(json("\"Time\""), chart["xTitle"])
        assertEquals(json("80.0"), chart["yMax"])
        assertEquals(json("-5.0"), chart["xMin"])
        assertEquals(3, events.size)
        // Axes never set come back with defaults, such as an empty yTitle, xMax 100.0 and yMin
        // 0.0; the lines are left out of the comparison.
        assertEquals(
            mapOf<Any?, Any?>("xTitle" to "Time", "yTitle" to "", "xMin" to -5.0, "xMax" to 100.0, "yMin" to 0.0, "yMax" to 80.0),
            lastChange().filterKeys { it != "value" },
        )
    }

    @Test
    fun `a list of maps becomes lines with the missing ids generated`() {
        // The first map has no _id, and its points hold a map with an integer x and a plain
        // string; the second map has only an _id.
        val result = listOf(
            mutableMapOf<String, Any?>("title" to "F", "points" to listOf(mutableMapOf<String, Any?>("x" to 1), "junk")),
            mutableMapOf<String, Any?>("_id" to "keep"),
        )
        editor.value(editor.linesFrom(result))
        val (first, second) = field.value
        assertEquals("keep", second.id)
        assertEquals(emptyList<Any>(), second.points)
        // The integer x becomes 1.0, and the string still yields a point, at x 0.0.
        assertEquals(listOf(1.0, 0.0), first.points.map { it.x })
        val ids = listOf(first.id) + first.points.map { it.id }
        // The first line and both its points get distinct generated ids, three in all.
        assertEquals(3, ids.filter { it.isNotBlank() }.toSet().size)
        assertEquals(listOf("F", null), lines().map { it.jsonObject["title"]?.toString()?.trim('"') })
        // Input that is not a list gives null.
        assertNull(editor.linesFrom("not a list"))
    }
}
