package telriren.events

import telriren.documentJson
import telriren.events.builders.ChangeContext
import telriren.events.builders.ChangeLogFactory
import telriren.parseDocument
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse

class ChangeLogFactoryTest {
    private val document = parseDocument(documentJson())
    private val factory = ChangeLogFactory.default()

    @Test
    fun `a field update log resolves file, page and position from the field id`() {
        val log = factory.createChangeLogMap(ChangeContext(document, Target.FieldUpdate, change = "Bo", fieldId = "number1"))

        assertEquals("field.update", log["target"])
        assertEquals("doc1", log["_id"])
        assertEquals("file1", log["fileId"])
        assertEquals("page1", log["pageId"])
        assertEquals("fp_number", log["fieldPositionId"])
        assertEquals(mapOf("value" to "Bo"), log["change"])
    }

    @Test
    fun `a row change drops its columns and a page change keeps its view`() {
        val row = factory.createChangeLogMap(
            ChangeContext(document, Target.FieldValueRowUpdate, change = mutableMapOf("rowId" to "row1", "columns" to listOf<Any>()), fieldId = "table1")
        )
        assertEquals(mapOf("rowId" to "row1"), row["change"])

        val page = document.files.single().views.single().pages.single()
        val pageLog = factory.createChangeLogMap(ChangeContext(document, Target.PageDelete, page = page, view = "mobile", viewId = "view1"))
        assertEquals("page1", pageLog["pageId"])
        assertEquals("mobile", pageLog["view"])
        assertFalse("fieldId" in pageLog)
    }

    @Test
    fun `a change event holds the log and the document`() {
        val event = factory.createChangeEvent(ChangeContext(document, Target.FieldDelete, fieldId = "text1"))

        assertEquals("text1", event.changelogs.single().fieldId)
        assertEquals(document.toMap(), event.toMap()["document"])
    }

    @Test
    fun `a target with no builder is refused`() {
        assertFailsWith<IllegalArgumentException> {
            factory.createChangeEvent(ChangeContext(document, Target.FileUpdate))
        }
    }
}
