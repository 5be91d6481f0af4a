/*
 * Test fixture that builds table and collection editors over one parsed document and records every
 * change log they emit. Both editors receive the same id generator and a stub page collection, and
 * each sends its change events into the shared `changes` list as maps. `last()` then reads the
 * newest log's change merged with its target.
 */
package telriren.editors.table

import telriren.IdentityGenerator
import telriren.Page
import telriren.collection.CollectionField
import telriren.collections.PageCollection
import telriren.collections.PageEditor
import telriren.documentJson
import telriren.editors.collection.internal.CollectionEditorImpl
import telriren.editors.table.internal.TableEditorImpl
import telriren.parseDocument
import telriren.table.TableField
import wisdom.resolutionResource

/** Table and collection editors built over one parsed document, with the change logs they send. */
internal class Editors(json: String = documentJson()) {
    val document = parseDocument(json)
    /**
     * Logs are appended in emission order, and `last()` reads the end of this list.
     */
    val changes = mutableListOf<Map<String, Any?>>()
    private var ids = 0
    /**
     * Ids run "new1", "new2", … in creation order, and the count is kept separately for each
     * Editors instance.
     */
    private val identity = IdentityGenerator { "new${++ids}" }
    /**
     * Stub pages: `pages` lists every page of every file each time it is read, there is no current
     * page, `find` always returns null and `navigate` does nothing.
     */
    private val pages = object : PageCollection {
        override val pages: List<Page> get() = document.files.flatMap { it.pages }
        override val current: Page? = null
        override fun find(id: String): PageEditor? = null
        override fun navigate(page: Page) {}
    }

    /**
     * Builds the table editor for a field id. `first` throws if no field has the id, and the cast
     * fails if that field is not a table.
     */
    fun table(id: String = "table1") = TableEditorImpl(
        document.fields.first { it.id == id } as TableField, identity, document, pages,
        { event -> changes += event.changelogs.map { it.toMap() } }, { emptyList() }, resolutionResource {}, null, null,
    )

    /**
     * Same as `table`, but for a collection field and with fewer constructor arguments.
     */
    fun collection(id: String = "coll1") = CollectionEditorImpl(
        document.fields.first { it.id == id } as CollectionField, identity, document, pages,
        { event -> changes += event.changelogs.map { it.toMap() } }, { emptyList() }, resolutionResource {},
    )

    /** The change of the last change log, with its target. */
    fun last(): Map<*, *> = (changes.last()["change"] as Map<*, *>) + ("target" to changes.last()["target"])
}
