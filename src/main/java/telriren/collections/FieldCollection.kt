package telriren.collections

import telriren.Page
import telriren.editors.components.ComponentEditor

/**
 * The editors of the document's fields, one per field.
 */
interface FieldCollection {
    fun all(): List<ComponentEditor>

    fun find(id: String): ComponentEditor?

    /** The editors of the fields on that page, in position order. */
    fun from(pageId: String): List<ComponentEditor>

    /** The editors of the page's fields that are not hidden, in position order. */
    fun getNonHiddenFieldFrom(page: Page): List<ComponentEditor>
}
