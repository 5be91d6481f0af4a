package telriren.editors.document

import telriren.collection.CollectionField
import telriren.documentJson
import telriren.editors.number.NumberEditor
import kotlin.test.Test
import kotlin.test.assertEquals

class DocumentEditorTest {
    /**
     * Page p1 has three positions, and one of them points at the field "gone", which does not
     * exist. Page p2 is hidden while t1 equals "hide"; t1 starts at "x", so p2 starts visible.
     */
    private val pagesJson = """{"_id": "d", "identifier": "doc", "name": "Pages", "formulas": [],
        "files": [{"_id": "f", "pageOrder": ["p1", "p2"], "views": [], "pages": [
            {"_id": "p1", "fieldPositions": [{"_id": "fp_t", "field": "t1"}, {"_id": "fp_n", "field": "n1"},
                {"_id": "fp_gone", "field": "gone"}]},
            {"_id": "p2", "fieldPositions": [{"_id": "fp_r", "field": "r1"}], "logic": {"eval": "and",
                "action": "hide", "conditions": [{"field": "t1", "condition": "equals", "value": "hide"}]}}]}],
        "fields": [{"_id": "t1", "identifier": "t", "type": "text", "title": "T", "value": "x"},
            {"_id": "n1", "identifier": "n", "type": "number", "title": "N"},
            {"_id": "r1", "identifier": "r", "type": "text", "title": "R", "required": true}]}"""

    @Test
    fun gotoAnswersForPagesFieldsAndMalformedPaths() {
        val editor = editorOf(pagesJson)

        // Every one of these paths fails: a position whose field is absent, an unknown position,
        // an unknown page, an empty middle segment, and too many segments.
        for (path in listOf("p1/fp_gone", "p1/nope", "p3", "p1//fp_n", "p1/a/b/c/d")) {
            assertEquals(NavResponse.Failure, editor.goto(path), path)
        }
    }

    @Test
    fun formulasAndLogicFollowTheirInputsAlsoOnADuplicatedPage() {
        // total1 names its formula by desc here.
        val editor = editorOf(documentJson().replace("\"formula\": \"formula1\"", "\"formula\": \"double\""))
        // The document is fetched once, and `value` reads from it after each edit, so the later
        // asserts see fresh values only because the document reflects the editor's changes.
        val document = editor.toDocument()
        fun value(id: String) = document.fields.single { it.id == id }.value

        (editor.fields.find("number1") as NumberEditor).value(15.0)
        // total1 doubles number1: 15 × 2 = 30.
        assertEquals(30.0, value("total1"))
        assertEquals(false, document.fields.single { it.id == "drop1" }.hidden)

        // Duplicating page1 adds a second page whose positions point at new field ids, listed in
        // the same order as the original's positions.
        editor.pages.find("page1")!!.duplicate("Copy")
        // Index 2 is the copy of the number field and index 3 is the copy of its total. The copied
        // total reads the copied number, 4 × 2 = 8, while the original total stays at 30.
        val copies = document.files.single().pages[1].positions.map { it.field }
        (editor.fields.find(copies[2]) as NumberEditor).value(4.0)
        assertEquals(8.0, value(copies[3]))
        assertEquals(30.0, value("total1"))
        (editor.fields.find("number1") as NumberEditor).value(5.0)
        // Setting number1 to 5 changes only the original total (5 × 2 = 10), and the copy keeps 8.
        assertEquals(listOf(10.0, 8.0), listOf(value("total1"), value(copies[3])))
    }

    @Test
    fun aDuplicatedCollectionsTableLogicNamesItsOwnColumns() {
        val editor = editorOf(DocumentEditorTest::class.java.getResource("/editor-jobs.json")!!.readText())
        // Duplicating p2 returns an editor for the new page, and that page's first position holds
        // the copied collection field.
        val copy = editor.pages.find("p2")!!.duplicate("Copy")!!.page
        val schema = (editor.toDocument().fields.single { it.id == copy.positions[0].field } as CollectionField).schema
        // Picks the one schema entry with no children and reads the conditions from its logic map.
        val condition = schema.all().single { it.children.isEmpty() }.toMap()["logic"].let { it as Map<*, *> }["conditions"]
        // The condition's column must equal the single root column id of the copied schema, so the
        // copy's logic points at the copy's columns.
        assertEquals(schema.root()!!.columns.single().id, ((condition as List<*>).single() as Map<*, *>)["column"])
    }
}
