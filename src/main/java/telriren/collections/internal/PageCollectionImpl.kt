/*
 * Lists the first file's pages, or those of a matching view, sorted by page order. It tracks the
 * current page and re-applies page logic to the hidden flags. Duplicating and deleting go through
 * PageDuplicator and PageDeleter, then call the callbacks in order: layout change when fields may
 * touch formulas, then hidden change, then emitting the change logs.
 */
package telriren.collections.internal

import telriren.Document
import telriren.Page
import telriren.collections.PageCollection
import telriren.collections.PageEditor
import telriren.editors.components.internal.FieldConditionEvaluator
import telriren.editors.document.LayoutConfig
import telriren.editors.utils.indexMap
import telriren.events.ChangeEvent
import telriren.events.builders.ChangeLogFactory

/**
 * The pages of [layout] in page order. [onHiddenChange] is called when pages or their hidden
 * flags change, [onFlowChanged] with the fields of the pages whose hidden flag changed,
 * [onLayoutChange] when duplicated or deleted fields may touch formulas, and [onChangeEvent] with
 * the change events of the page jobs.
 */
internal class PageCollectionImpl(
    private val document: Document,
    private val layout: LayoutConfig,
    private val onLayoutChange: () -> Unit,
    private val onHiddenChange: () -> Unit,
    private val onFlowChanged: (List<String>) -> Unit,
    private val onChangeEvent: (ChangeEvent) -> Unit,
) : PageCollection {

    private var currentId: String? = null

    override val pages: List<Page>
        get() {
            val file = document.files.firstOrNull() ?: return emptyList()
            // A view is used only if its type matches the layout's view type and it has pages.
            // Otherwise the file's own pages and order apply.
            val view = file.views.find { it.type == layout.viewType && it.pages.isNotEmpty() }
            val order = indexMap(view?.pageOrder ?: file.pageOrder)
            // Pages missing from the order sort last. For example, order [b, a] with pages a, b, c
            // gives b, a, c.
            return (view?.pages ?: file.pages).sortedBy { order[it.id] ?: Int.MAX_VALUE }
        }

    /**
     * Falls back to the first page when nothing was navigated to or the saved id is no longer
     * among the pages.
     */
    override val current: Page?
        get() = pages.let { all -> all.find { it.id == currentId } ?: all.firstOrNull() }

    override fun find(id: String): PageEditor? = pages.find { it.id == id }?.let(::PageEditorImpl)

    override fun navigate(page: Page) {
        currentId = page.id
    }

    /** Applies each page's logic to its hidden flag and reports the pages that changed. */
    fun resolveConditions() {
        val evaluator = FieldConditionEvaluator { id -> document.fields.find { it.id == id } }
        val changed = pages.filter { page ->
            val logic = page.logic ?: return@filter false
            // Pages without logic are skipped. The flag is written even when it is unchanged, but
            // only pages whose flag flipped are kept.
            val hidden = evaluator.evaluateConditions(logic, page.hidden, page.initialHiddenState)
            (hidden != page.hidden).also { page.hidden = hidden }
        }
        if (changed.isNotEmpty()) hiddenChanged(changed)
    }

    private fun hiddenChanged(changed: List<Page>) {
        onHiddenChange()
        // The field ids of all changed pages, each listed once.
        onFlowChanged(changed.flatMap { page -> page.positions.map { it.field } }.distinct())
    }

    private inner class PageEditorImpl(override val page: Page) : PageEditor {

        override fun duplicate(name: String, keepValues: Boolean): PageEditor? {
            val duplicator = PageDuplicator(document, ChangeLogFactory.default(), onChangeEvent)
            val result = duplicator.duplicate(page, name, keepValues) ?: return null
            if (result.shouldInvalidateFormulas) onLayoutChange()
            onHiddenChange()
            duplicator.emitChangelogs(result.fields, result.duplicatedPages)
            return find(result.newPage.id)
        }

        override fun delete(): Boolean {
            val deleter = PageDeleter(document, ChangeLogFactory.default(), onChangeEvent)
            val result = deleter.delete(page) ?: return false
            if (result.deletedFields.isNotEmpty()) onLayoutChange()
            val reset = result.pagesWithResetHiddenState
            // When deletion reset other pages' hidden state, those pages are reported as a flow
            // change. Otherwise only the hidden-change callback runs.
            if (reset.isEmpty()) onHiddenChange() else hiddenChanged(reset)
            deleter.emitChangelogs(result.deletedFields, result.deletedPages)
            return true
        }
    }
}
