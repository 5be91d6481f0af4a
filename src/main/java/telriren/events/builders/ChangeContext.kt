/*
 * Holds the inputs for one change-log entry and fills in missing location data by searching the
 * document. An explicitly given file, page or fieldPosition always wins. Otherwise, the field id
 * from fieldId, or else component.id, is looked up in page positions. timestamp defaults to the
 * epoch milliseconds at construction.
 */
package telriren.events.builders

import telriren.Document
import telriren.Field
import telriren.FieldPosition
import telriren.File
import telriren.Page
import telriren.components.Component
import telriren.events.Target
import telriren.table.Column

import kotlinx.datetime.Clock

data class ChangeContext(
    val document: Document,
    val target: Target,
    val change: Any? = null,
    val file: File? = null,
    val page: Page? = null,
    val component: Component? = null,
    val fieldPosition: FieldPosition? = null,
    val fieldId: String? = null,
    val fieldIdentifier: String? = null,
    val view: String? = null,
    val viewId: String? = null,
    val columns: List<Column> = emptyList(),
    val timestamp: Long = Clock.System.now().toEpochMilliseconds()
) {
    /**
     * Falls back to the document's first file, and gives null when the document has no files.
     */
    fun resolveFile(): File? = file ?: document.files.firstOrNull()

    fun resolvePage(): Page? {
        if (page != null) return page
        // With neither fieldId nor a component, there is nothing to search for, so the result is
        // null.
        val fId = fieldId ?: component?.id ?: return null
        // Check mobile view pages first
        val mobilePages = document.files.flatMap { it.views }.flatMap { it.pages }
        val desktopPages = document.files.flatMap { it.pages }
        // Mobile view pages are listed ahead of desktop pages, so a field placed on both resolves
        // to the view page.
        return (mobilePages + desktopPages).find { p ->
            p.positions.any { it.field == fId }
        }
    }

    fun resolveFieldPosition(): FieldPosition? {
        if (fieldPosition != null) return fieldPosition
        val fId = fieldId ?: component?.id ?: return null
        // Reuses resolvePage, so the position comes from that same matched page, or is null if
        // none matched.
        val p = resolvePage()
        return p?.positions?.find { it.field == fId }
    }

    fun resolveFieldId(): String = fieldId ?: component?.id ?: ""

    /**
     * Only a component that is a Field supplies an identifier; any other component yields "".
     */
    fun resolveFieldIdentifier(): String = fieldIdentifier ?: (component as? Field)?.identifier ?: ""
}
