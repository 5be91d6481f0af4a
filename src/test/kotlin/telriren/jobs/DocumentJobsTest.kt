package telriren.jobs

import kotlinx.datetime.TimeZone
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import telriren.Error
import telriren.Field
import telriren.Stage
import telriren.documentJson
import telriren.editors.barcode.BarcodeEditor
import telriren.editors.block.BlockEditor
import telriren.editors.date.DateEditor
import telriren.editors.document.DocumentEditor
import telriren.editors.document.NavResponse
import telriren.editors.document.editorOf
import telriren.editors.dropdown.DropdownEditor
import telriren.editors.file.FileEditor
import telriren.editors.image.ImageEditor
import telriren.editors.multi_select.MultiSelectEditor
import telriren.editors.number.NumberEditor
import telriren.editors.signature.SignatureEditor
import telriren.editors.text.TextEditor
import telriren.editors.text_area.TextAreaEditor
import telriren.editors.unknown.UnknownEditor
import telriren.events.ChangeEvent
import telriren.events.PageCreateChange
import telriren.events.Target
import telriren.events.builders.ChangeContext
import telriren.events.builders.ChangeLogFactory
import telriren.json
import telriren.parseDocument
import telriren.tools.validation.FieldsInvalid
import telriren.tools.validation.FieldsValid
import telriren.tools.visibility.Visibility
import telriren.utils.Attachment
import wisdom.FunctionLibrary
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.startCoroutine
import telriren.editors.table.TableEditor
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertFalse
import kotlin.test.assertIs
import kotlin.test.assertNotNull
import kotlin.test.assertNull
import kotlin.test.assertTrue

/** One test per caller job of JOBS.md (1 to 7 and 13), each from `editorOf` or the factory. */
class DocumentJobsTest {
    private val jobs = DocumentJobsTest::class.java.getResource("/jobs.json")!!.readText()

    /**
     * Looks up the editor for a field id and casts it to the requested editor type.
     */
    private inline fun <reified E> DocumentEditor.editor(id: String): E = fields.find(id) as E

    /**
     * Reads a stored field value from the editor's current document.
     */
    private fun DocumentEditor.value(id: String): Any? = toDocument().fields.single { it.id == id }.value

    @Test
    fun `job 1 open a document from each form, report a schema failure, init once`() {
        val document = parseDocument(jobs)
        // All four input forms (string, JSON object, map and parsed document) open the same
        // document and serialise back to the input JSON.
        for (editor in listOf(editorOf(jobs), editorOf(json(jobs).jsonObject), editorOf(document.toMap()), editorOf(document))) {
            assertEquals(json(jobs), json(editor.toJsonString()))
        }

        val errors = mutableListOf<Error>()
        // A document without fields cannot be opened: the error is held in `error` and is also
        // passed to onError, once.
        val broken = editorOf("""{"_id": "d", "files": []}""", onError = { errors += it })
        assertNotNull(broken.error.value)
        assertEquals(listOf(broken.error.value), errors)
        // Validating the failed document returns FieldsInvalid with three empty lists.
        assertEquals(FieldsInvalid(emptyList(), emptyList(), emptyList()), broken.validate())

        val editor = editorOf(jobs)
        assertNull(editor.error.value)
        assertFalse(editor.isInitialized())
        // No formula has run before `init()`, so total is still null.
        assertNull(editor.value("total"))
        // Runs the suspending `init()` with a plain continuation; `getOrThrow` rethrows any
        // failure.
        suspend { editor.init() }.startCoroutine(Continuation(EmptyCoroutineContext) { it.getOrThrow() })
        assertTrue(editor.isInitialized())
        assertEquals(30.0, editor.value("total"))
    }

    @Test
    fun `job 2 properties and serialisation show the edits`() {
        val editor = editorOf(jobs)
        assertEquals(listOf("jd", "jobs", "Jobs", Stage.draft), listOf(editor.id, editor.identifier, editor.name, editor.stage))

        editor.stage = Stage.published
        editor.name = "Renamed"
        // `set` stores an arbitrary property, and `get` reads it back. The stage reads back as the
        // string "published".
        editor.set("note", "x")
        editor.editor<TextEditor>("t").value("Bo")

        assertEquals(listOf("published", "Renamed", "x"), listOf("stage", "name", "note").map { editor.get<String>(it) })
        assertEquals("Bo", editor.value("t"))
        val saved = json(editor.toJsonString()).jsonObject
        // The string and object serialisations agree.
        assertEquals(saved, editor.toJsonObject())
        // t is the first field in the saved JSON.
        assertEquals("Bo", saved["fields"]!!.jsonArray.first().jsonObject["value"]!!.jsonPrimitive.content)
        assertEquals(listOf("published", "Renamed"), listOf(saved["stage"], saved["name"]).map { it!!.jsonPrimitive.content })
        assertEquals("Renamed", editor.toMap()["name"])
        // jobs.json has no views, while documentJson has the single view "view1".
        assertEquals(emptyList(), editor.views)
        assertEquals(listOf("view1"), editorOf(documentJson()).views.map { it.id })
    }

    @Test
    fun `job 3 each field type's editor sets its value and reports the change`() {
        val events = mutableListOf<ChangeEvent>()
        val editor = editorOf(documentJson(), onChange = { _, event -> events += event })
        val image = Attachment("img2", "https://example.test/b.png")
        val file = Attachment("doc2", "https://example.test/b.pdf")
        val number = editor.editor<NumberEditor>("number1")

        editor.editor<TextEditor>("text1").value("Bo")
        editor.editor<TextAreaEditor>("area1").value("More")
        number.value(7.0)
        // The date is set with an explicit zone, and its change log carries that zone as "tz".
        editor.editor<DateEditor>("date1").value(20001L, TimeZone.of("Europe/Paris"))
        editor.editor<DropdownEditor>("drop1").value("opt_no")
        editor.editor<MultiSelectEditor>("multi1").value(listOf("tag_a", "tag_b"))
        editor.editor<SignatureEditor>("sign1").value("data:sig")
        editor.editor<BarcodeEditor>("bar1").value("456")
        editor.editor<BlockEditor>("block1").value("Read that")
        editor.editor<ImageEditor>("image1").value(listOf(image))
        editor.editor<FileEditor>("file1").value(listOf(file))
        // The field type "odd1" gets the fallback UnknownEditor.
        assertIs<UnknownEditor>(editor.fields.find("odd1"))

        assertEquals(7.0, number.state.value.data)
        // Each event holds exactly one change log; the logs are indexed by field id.
        val logs = events.map { it.changelogs.single().toMap() }.associateBy { it["fieldId"] }
        val keys = listOf("target", "fileId", "pageId", "fieldPositionId", "fieldId", "fieldIdentifier", "change")
        // The log for number1 names its file, page, position and identifier, and the change is
        // wrapped as a value.
        assertEquals(listOf("field.update", "file1", "page1", "fp_number", "number1", "number_one", mapOf("value" to 7.0)),
            keys.map { logs.getValue("number1")[it] })
        assertEquals(mapOf("value" to 20001L, "tz" to "Europe/Paris"), logs.getValue("date1")["change"])
        @Suppress("UNCHECKED_CAST")
        val stored = (editor.toMap()["fields"] as List<Map<String, Any?>>).associate { it["_id"] to it["value"] }
        val expected = mapOf(
            "text1" to "Bo", "area1" to "More", "number1" to 7.0, "drop1" to "opt_no", "multi1" to listOf("tag_a", "tag_b"),
            "sign1" to "data:sig", "bar1" to "456", "block1" to "Read that", "image1" to listOf(image.toMap()), "file1" to listOf(file.toMap()),
        )
        for ((id, value) in expected) {
            assertEquals(value, stored[id], id)
            assertEquals(mapOf("value" to value), logs.getValue(id)["change"], id)
        }
        // The stored date is just the epoch number; the zone appears only in the log.
        assertEquals(20001L, stored["date1"])
        @Suppress("UNCHECKED_CAST")
        val before = (events.first().toMap()["document"] as Map<String, Any?>)["fields"] as List<Map<String, Any?>>
        // The first event, from text1, still shows number1 at its starting value 21, although
        // number1 was set to 7 later.
        assertEquals(21, before.single { it["_id"] == "number1" }["value"], "an event holds the document as it was")
    }

    @Test
    fun `job 4 validate names the empty required fields of visible pages in page order`() {
        val editor = editorOf(jobs)
        val text = editor.editor<TextEditor>("t")
        // An empty t makes a required field empty.
        text.value("")

        val invalid = assertIs<FieldsInvalid>(editor.validate())
        // `all` lists every checked component in page order, but only T, R and Rooms carry
        // messages.
        assertEquals(listOf("t", "n", "total", "a", "b", "hello", "r", "c"), invalid.all.map { it.component.id })
        assertEquals(listOf("Component T is required", "Component R is required", "Component Rooms is required"),
            invalid.invalid.flatMap { it.messages })

        editor.includeCollectionFieldsInValidation = false
        // Leaving out collection fields drops c from validation, so only t and r remain invalid.
        assertEquals(listOf("t", "r"), assertIs<FieldsInvalid>(editor.validate()).invalid.map { it.component.id })
        text.value("Bo")
        editor.editor<TextEditor>("r").value("filled")
        @Suppress("DEPRECATION")
        assertIs<FieldsValid>(editor.integrity())
    }

    @Test
    fun `job 5 field logic follows the referenced field and resolveConditions`() {
        val editor = editorOf(jobs)
        val shown = editor.editor<TextEditor>("shown")
        fun hidden() = (shown.component as Field).hidden
        // shown starts hidden, as stored in the document.
        assertTrue(hidden())

        // `resolveConditions` applies the logic to n's starting value, which shows the field.
        // Setting n to 3 then hides it and 11 shows it again, without another `resolveConditions`
        // call.
        editor.resolveConditions()
        assertFalse(hidden())
        editor.editor<NumberEditor>("n").value(3.0)
        assertTrue(hidden())
        assertEquals(Visibility.Hidden, shown.state.value.visibility)
        editor.editor<NumberEditor>("n").value(11.0)
        assertEquals(false, editor.toDocument().fields.single { it.id == "shown" }.toMap()["hidden"])
        assertEquals(Visibility.Visible, shown.state.value.visibility)
        editor.editor<NumberEditor>("n").value(-1.0)
        // With n at -1, the checked list matches job 4's list minus c.
        assertEquals(listOf("t", "n", "total", "a", "b", "hello", "r"), editor.validate().let { it as FieldsInvalid }.all.map { it.component.id })
    }

    @Test
    fun `job 6 page logic hides a page from validate and goto`() {
        val editor = editorOf(jobs)
        val text = editor.editor<TextEditor>("t")

        // Setting t to "hide" hides p2 at once, so `goto` fails. `validate` passes because the
        // empty required fields are on p2.
        text.value("hide")
        assertTrue(editor.pages.find("p2")!!.page.hidden)
        assertEquals(NavResponse.Failure, editor.goto("p2"))
        assertIs<FieldsValid>(editor.validate())

        text.value("Bo")
        assertFalse(editor.pages.find("p2")!!.page.hidden)
        assertEquals(NavResponse.Success, editor.goto("p2"))
        assertIs<FieldsInvalid>(editor.validate())

        // Opened with the condition met already, and no formula whose first result would run page
        // logic: resolveConditions applies it.
        val opened = editorOf(jobs.replace("\"Ada\"", "\"hide\"").replace("\"formulas\"", "\"unused\""))
        opened.resolveConditions()
        assertEquals(NavResponse.Failure, opened.goto("p2"))
    }

    @Test
    fun `job 7 formulas by desc and id, with caller functions, follow their inputs and skip cycles`() {
        val events = mutableListOf<ChangeEvent>()
        val editor = editorOf(
            jobs.replace("""\"Hi \" + t""", "greet(t)"),
            functions = { it.include(FunctionLibrary("greet" to { args -> "Hey ${args.single()}" })) },
            onChange = { _, event -> events += event },
        )
        // Building every field editor makes the formulas compute, so total is 30 without calling
        // `init()`.
        editor.fields.all()
        assertEquals(listOf(30.0, "Hey Ada"), listOf(editor.value("total"), editor.value("hello")))

        editor.editor<NumberEditor>("n").value(4.0)
        editor.editor<TextEditor>("t").value("Bo")
        // total doubles n: 4 × 2 = 8. hello follows t.
        assertEquals(listOf(8.0, "Hey Bo"), listOf(editor.value("total"), editor.value("hello")))
        assertEquals(mapOf("value" to 8.0), events.last { it.changelogs.single().fieldId == "total" }.changelogs.single().toMap()["change"])
        // a computes to 5.0 while b stays null.
        assertEquals(listOf(5.0, null), listOf(editor.value("a"), editor.value("b")))
        // cell doubles the table's qty: 2 × 2 = 4, and after the edit below, 9 × 2 = 18.
        assertEquals(4.0, editor.value("cell"))

        val reported = mutableListOf<String>()
        // This editor has built no field editors. Editing t builds hello on the way, and hello
        // reports its value once, before t's own event.
        editorOf(jobs, onChange = { _, event -> reported += event.changelogs.single().fieldId }).editor<TextEditor>("t").value("Bo")
        assertEquals(listOf("hello", "t"), reported, "a dependent built on the way reports its value once")
        editor.editor<TableEditor>("tab").rows.find("row")!!.number("qty")!!.value(9.0)
        assertEquals(18.0, editor.value("cell"))
    }

    @Test
    fun `job 13 change logs, typed logs and events for field, row and page targets`() {
        val document = parseDocument(documentJson())
        val factory = ChangeLogFactory.default()

        // A field update wraps the raw change as a value and finds the file, page and position
        // from the field id.
        val field = factory.createChangeLogMap(ChangeContext(document, Target.FieldUpdate, change = "Bo", fieldId = "number1"))
        assertEquals(listOf("field.update", "doc1", "file1", "page1", "fp_number", mapOf("value" to "Bo")),
            listOf("target", "_id", "fileId", "pageId", "fieldPositionId", "change").map { field[it] })

        val row = factory.createChangeEvent(
            ChangeContext(document, Target.FieldValueRowUpdate, change = mutableMapOf("rowId" to "row1", "columns" to listOf<Any>()), fieldId = "table1")
        )
        assertEquals("table1", row.changelogs.single().fieldId)
        // The row change keeps rowId, and the empty columns entry does not appear in the log.
        assertEquals(mapOf("rowId" to "row1"), row.changelogs.single().toMap()["change"])
        // The event carries the whole document as a map.
        assertEquals(document.toMap(), row.toMap()["document"])

        val page = document.files.single().pages[1]
        val created = assertIs<PageCreateChange>(factory.createChangeLog(ChangeContext(document, Target.PageCreate, change = page)).change)
        // Creating page2 gives a typed PageCreateChange with target index 0.
        assertEquals("page2" to 0, created.page.id to created.targetIndex)

        // A file update with no change throws IllegalArgumentException.
        assertFailsWith<IllegalArgumentException> { factory.createChangeLogMap(ChangeContext(document, Target.FileUpdate)) }
    }
}
