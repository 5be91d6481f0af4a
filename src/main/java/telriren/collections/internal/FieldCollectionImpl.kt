package telriren.collections.internal

import telriren.Document
import telriren.Field
import telriren.IdentityGenerator
import telriren.Page
import telriren.collections.FieldCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.toEditor
import telriren.editors.document.internal.CircularDependencyDetector
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.table.TableField
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * The editors of the document's fields, built on first use and kept by field id. An editor's
 * changes re-run the page logic before they reach [onChangeEvent].
 */
internal class FieldCollectionImpl(
    private val document: Document,
    private val pages: PageCollectionImpl,
    private val identity: IdentityGenerator,
    private val resource: ResolutionResource,
    private val libraryProvider: () -> Library?,
    private val onChangeEvent: (ChangeEvent) -> Unit,
    private val circularFieldsProvider: () -> Set<String>,
) : FieldCollection {

    private val editors = mutableMapOf<String, ComponentEditor>()
    private val dispatcher = EventDispatcher()

    /** Field id to the ids of the fields whose formula, logic or column logic references it. */
    private var dependentIds: Map<String, List<String>>? = null

    override fun all(): List<ComponentEditor> = document.fields.map(::editorOf)

    override fun find(id: String): ComponentEditor? = document.fields.find { it.id == id }?.let(::editorOf)

    override fun from(pageId: String): List<ComponentEditor> = pages.find(pageId)?.page?.let(::editorsOn).orEmpty()

    override fun getNonHiddenFieldFrom(page: Page): List<ComponentEditor> =
        editorsOn(page).filter { (it.component as? Field)?.hidden != true }

    /** Drops the editors of removed fields and the dependents index, so reads see the document anew. */
    fun invalidateCaches() {
        dependentIds = null
        editors.keys.retainAll(document.fields.map { it.id }.toSet())
    }

    private fun editorsOn(page: Page): List<ComponentEditor> = page.positions.mapNotNull { find(it.field) }

    private fun editorOf(field: Field): ComponentEditor = editors[field.id] ?: field.toEditor(
        cache = editors,
        document = document,
        pages = pages,
        identity = identity,
        resolver = resource,
        library = libraryProvider(),
        onChange = { event ->
            pages.resolveConditions()
            onChangeEvent(event)
        },
        dispatcher = dispatcher,
        dependents = { dependentsOf(field.id) },
        circularFields = circularFieldsProvider(),
    )

    /** A `table.row.column` cell reference; group 1 is the table field's id. */
    private val tableCell = Regex("""([a-zA-Z_][a-zA-Z0-9_]*)\.\d+\.[a-zA-Z_]""")

    private fun dependentsOf(id: String): List<ComponentEditor> {
        val index = dependentIds ?: run {
            val formulaRefs = CircularDependencyDetector(document).buildDependencyGraph()
            val expressions = document.formulas.reversed().associate { it.desc to it.expression } +
                document.formulas.associate { it.id to it.expression }
            document.fields.flatMap { field ->
                // The detector leaves table cell references out; a formula still depends on the table.
                val cellRefs = field.formulas.firstOrNull()?.let { expressions[it.formula] }
                    ?.let { expression -> tableCell.findAll(expression).map { it.groupValues[1] }.toList() }.orEmpty()
                val refs = formulaRefs[field.id].orEmpty() + cellRefs + field.logic?.conditions?.map { it.field }.orEmpty() +
                    (field as? TableField)?.columns?.flatMap { c -> c.logic?.conditions?.map { it.field }.orEmpty() }.orEmpty()
                refs.map { it to field.id }
            }.groupBy({ it.first }, { it.second }).mapValues { it.value.distinct() }
        }.also { dependentIds = it }
        return index[id].orEmpty().mapNotNull(::find)
    }
}
