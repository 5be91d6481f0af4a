/*
 * Drives PageCollectionImpl over the test document with the convenientMobile layout, recording
 * callbacks in calls and change events in events. One test duplicates page1 and checks the file's
 * pages, the layout's own pages, the new positions and fields, the remapped formula and logic, and
 * the change logs sent. The other deletes page1 and checks the fields left, the page whose logic
 * lost a field, the layout fallback and the refusal to delete the last page.
 */
package telriren.collections

import telriren.Document
import telriren.collections.internal.PageCollectionImpl
import telriren.documentJson
import telriren.editors.document.LayoutConfig
import telriren.events.ChangeEvent
import telriren.parseDocument
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class PageCollectionTest {
    private val document: Document = parseDocument(documentJson())
    private val events = mutableListOf<ChangeEvent>()
    private val calls = mutableListOf<String>()
    private val pages = PageCollectionImpl(
        document = document,
        layout = LayoutConfig.convenientMobile(),
        onLayoutChange = { calls += "layout" },
        onHiddenChange = { calls += "hidden" },
        onFlowChanged = { calls += "flow $it" },
        onChangeEvent = { events += it },
    )
    private val file get() = document.files.single()

    /**
     * Each event must carry exactly one changelog, or single() fails; gives that key's value for
     * every event in order.
     */
    private fun logs(key: String) = events.map { it.changelogs.single().toMap()[key] }
    private fun field(id: String) = document.fields.single { it.id == id }

    @Test
    fun duplicateCopiesThePageWithValuesAndRemapsFormulasAndLogic() {
        // Both !! fail the test if page1 is not found or duplicate returns null.
        val copy = pages.find("page1")!!.duplicate("Copy")!!

        // The mobile view holds page1, so the copy found is the view copy, placed after it.
        assertEquals(listOf("page1", copy.page.id), pages.pages.map { it.id })
        assertEquals(listOf("page1", copy.page.id, "page2"), file.pages.map { it.id })
        val positions = file.pages[1].positions.associate { it.id to it.field }
        val original = file.pages[0].positions.associate { it.id to it.field }
        // The copy gets new position ids and new field ids, sharing none with page1.
        assertTrue(positions.keys.none { it in original.keys })
        assertTrue(positions.values.none { it in original.values })
        assertEquals(positions.values.first(), copy.page.positions.single().field)

        // Picks the copy's positions 0, 2, 3 and 5, which hold the text, number, total and
        // dropdown fields in the test document's order.
        val (text, number, total, drop) = file.pages[1].positions.map { field(it.field) }
            .let { listOf(it[0], it[2], it[3], it[5]) }
        assertEquals("Ada", text.value)
        val formula = document.formulas.single { it.id == total.formulas.single().formula }
        // The copied total's formula names the copied number field, not the original.
        assertEquals("${number.id} * 2", formula.expression)
        assertEquals(number.id, drop.logic!!.conditions.single().field)

        // Thirteen field creates come first, then one page create for the file and one for the
        // mobile view.
        assertEquals(List(13) { "field.create" } + listOf("page.create", "page.create"), logs("target"))
        assertEquals(listOf(null, "mobile"), logs("view").takeLast(2))
        // Duplicating calls the layout and hidden callbacks but not the flow callback.
        assertEquals(listOf("layout", "hidden"), calls)
    }

    @Test
    fun deleteRemovesOrphanFieldsAndResetsPagesWhoseLogicLostAField() {
        val page2 = file.pages.single { it.id == "page2" }
        // Hidden is set first so the test can see delete reset it.
        page2.hidden = true

        assertTrue(pages.find("page1")!!.delete())

        assertEquals(listOf("table1", "coll1", "chart1"), document.fields.map { it.id })
        assertFalse(page2.hidden)
        // The mobile view lost its only page, so the layout falls back to the file's pages.
        assertEquals(listOf("page2"), pages.pages.map { it.id })
        assertEquals(List(13) { "field.delete" } + listOf("page.delete", "page.delete"), logs("target"))
        // The flow callback gets the ids of the fields that remain.
        assertEquals(listOf("layout", "hidden", "flow [table1, coll1, chart1]"), calls)

        // The last page of the file cannot be deleted: delete returns false and the page stays.
        assertFalse(pages.find("page2")!!.delete())
        assertEquals(listOf("page2"), file.pages.map { it.id })
    }
}
