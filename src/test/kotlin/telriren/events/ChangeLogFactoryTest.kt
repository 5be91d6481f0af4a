/*
 * Builds a page-delete change log for the page of a view and checks that it carries the page id
 * and the view name but no field id.
 */
package telriren.events

import telriren.documentJson
import telriren.events.builders.ChangeContext
import telriren.events.builders.ChangeLogFactory
import telriren.parseDocument
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse

class ChangeLogFactoryTest {
    private val document = parseDocument(documentJson())
    private val factory = ChangeLogFactory.default()

    @Test
    fun `a page change keeps its view and names no field`() {
        val page = document.files.single().views.single().pages.single()
        // The view name and view id are passed in with the page.
        val pageLog = factory.createChangeLogMap(ChangeContext(document, Target.PageDelete, page = page, view = "mobile", viewId = "view1"))
        assertEquals("page1", pageLog["pageId"])
        assertEquals("mobile", pageLog["view"])
        assertFalse("fieldId" in pageLog)
    }
}
