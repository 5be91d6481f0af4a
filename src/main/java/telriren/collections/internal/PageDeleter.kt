package telriren.collections.internal

import telriren.Document
import telriren.Field
import telriren.File
import telriren.Page
import telriren.View
import telriren.events.ChangeEvent
import telriren.events.Target
import telriren.events.builders.ChangeContext
import telriren.events.builders.ChangeLogFactory

/**
 * Page deletion service.
 *
 * Owns three concerns:
 * 1. Deleting the page from both primary pages and view pages + from pageOrder.
 * 2. Collecting fields referenced by remaining pages and removing unreferenced fields.
 * 3. Resetting pages whose logic conditions reference deleted fields.
 */
class PageDeleter(
    private val document: Document,
    private val changeLogFactory: ChangeLogFactory,
    private val onChange: ((ChangeEvent) -> Unit)?
) {

    /**
     * Result of a page deletion operation.
     */
    data class DeletionResult(
        val deletedFields: List<Field>,
        val deletedPages: List<DeletedPageInfo>,
        val pagesWithResetHiddenState: List<Page>
    )

    /**
     * Info about a deleted page and its associated view.
     */
    data class DeletedPageInfo(
        val page: Page,
        val view: View? = null  // null if from primary pages, non-null if from view pages
    )

    /**
     * Delete a page and all fields that are no longer referenced afterwards.
     *
     * @param page The page to delete.
     * @return DeletionResult with deleted fields, pages, and reset pages. Null if guard blocks
     *         deletion (no file or last page).
     */
    fun delete(page: Page): DeletionResult? {
        val file = document.files.firstOrNull() ?: return null

        // Guard: do not delete the last remaining page
        if (file.pages.size <= 1) return null

        // Step 1: Delete page from pages/views/pageOrder
        val deletedPages = removePageFromViews(file, page)

        // Step 2: Cleanup orphaned fields
        val deletedFields = removeUnreferencedFields()

        // Step 3: Reset pages whose conditions reference deleted fields
        val pagesWithResetHiddenState = resetAffectedPageConditions(deletedFields)

        /**
         * No change events are emitted here; the caller passes this result to emitChangelogs.
         */
        return DeletionResult(
            deletedFields = deletedFields,
            deletedPages = deletedPages,
            pagesWithResetHiddenState = pagesWithResetHiddenState
        )
    }

    /**
     * Emit field delete changelogs for all removed fields, plus one page delete
     * changelog per removed page.
     */
    fun emitChangelogs(deletedFields: List<Field>, deletedPages: List<DeletedPageInfo>) {
        // Without a listener, no change events are built at all.
        val onChange = this.onChange ?: return
        val file = document.files.firstOrNull()
        deletedFields.forEach { field ->
            val logContext = ChangeContext(
                document,
                Target.FieldDelete,
                file = file,
                fieldId = field.id,
                fieldIdentifier = field.identifier
            )
            // Field-delete events are always emitted before any page-delete event.
            onChange(changeLogFactory.createChangeEvent(logContext))
        }
        deletedPages.forEach { info ->
            val logContext = ChangeContext(
                document,
                Target.PageDelete,
                page = info.page,
                view = info.view?.type,
                viewId = info.view?.id
            )
            // For a primary page the view is null, so view and viewId are null.
            onChange(changeLogFactory.createChangeEvent(logContext))
        }
    }

    /**
     * Deletes pages from both the primary pages array and from all views,
     * removing pageOrder entries as well. Returns info about deleted pages.
     */
    private fun removePageFromViews(file: File, page: Page): List<DeletedPageInfo> {
        val deletedPages = mutableListOf<DeletedPageInfo>()

        // Remove from primary pages
        val primaryIndex = file.pages.indexOfFirst { it.id == page.id }
        if (primaryIndex != -1) {
            deletedPages.add(DeletedPageInfo(file.pages[primaryIndex], null))
        }
        // Runs even when the page is absent from primary pages, so a page found only in views
        // still loses its primary pageOrder entry.
        file.pageOrder.remove(page.id)
        // Removes every entry with this id, while only the first match is recorded in the result.
        file.pages.removeAll { it.id == page.id }

        // Remove from all views
        file.views.forEach { view ->
            val viewPageIndex = view.pages.indexOfFirst { it.id == page.id }
            if (viewPageIndex != -1) {
                deletedPages.add(DeletedPageInfo(view.pages[viewPageIndex], view))
                view.pageOrder.remove(page.id)
                view.pages.removeAll { it.id == page.id }
            }
        }

        return deletedPages
    }

    /**
     * Removes fields that are no longer referenced by any page.
     * Returns the list of removed fields.
     */
    private fun removeUnreferencedFields(): List<Field> {
        // Runs after the page is removed, so a field survives only if a remaining page still
        // positions it. Example: A holds f1,f2 and B holds f2; deleting A removes f1 and keeps f2.
        // Fields that no page positioned beforehand are removed too.
        val referencedFieldIds = collectReferencedFieldIds()
        val fieldsToDelete = document.fields.filter { field ->
            !referencedFieldIds.contains(field.id)
        }
        document.fields.removeAll(fieldsToDelete)
        return fieldsToDelete
    }

    /**
     * Collects all field IDs referenced by pages across primary pages and views.
     */
    private fun collectReferencedFieldIds(): Set<String> {
        // Every file's pages and views are scanned, so a field positioned only in another file
        // stays referenced.
        val fieldIds = mutableSetOf<String>()
        document.files.forEach { file ->
            file.pages.forEach { currentPage ->
                currentPage.positions.forEach { position ->
                    fieldIds.add(position.field)
                }
            }
            file.views.forEach { view ->
                view.pages.forEach { currentPage ->
                    currentPage.positions.forEach { position ->
                        fieldIds.add(position.field)
                    }
                }
            }
        }
        return fieldIds
    }

    /**
     * Resets pages whose logic conditions reference any of the deleted fields.
     * Sets page.hidden to initialHiddenState and adds to reset list.
     * Returns list of pages that were reset.
     */
    private fun resetAffectedPageConditions(deletedFields: List<Field>): List<Page> {
        // No fields were removed, so no condition can point at one.
        if (deletedFields.isEmpty()) return emptyList()

        val deletedFieldIds = deletedFields.map { it.id }.toSet()
        val pagesWithResetHiddenState = mutableListOf<Page>()

        // As in the field scan, every file's pages and views are checked here.
        document.files.forEach { documentFile ->
            documentFile.pages.forEach { currentPage ->
                if (shouldResetPageHiddenState(currentPage, deletedFieldIds)) {
                    currentPage.hidden = currentPage.initialHiddenState
                    pagesWithResetHiddenState.add(currentPage)
                }
            }
            documentFile.views.forEach { view ->
                view.pages.forEach { currentPage ->
                    if (shouldResetPageHiddenState(currentPage, deletedFieldIds)) {
                        currentPage.hidden = currentPage.initialHiddenState
                        pagesWithResetHiddenState.add(currentPage)
                    }
                }
            }
        }

        return pagesWithResetHiddenState
    }

    /**
     * Determines if a page's hidden state should be reset based on whether any of its
     * logic conditions reference a deleted field ID.
     */
    private fun shouldResetPageHiddenState(currentPage: Page, deletedFieldIds: Set<String>): Boolean {
        // A page with no logic never references a field and is never reset.
        val logic = currentPage.logic ?: return false
        return logic.conditions.any { condition ->
            deletedFieldIds.contains(condition.field)
        }
    }
}
