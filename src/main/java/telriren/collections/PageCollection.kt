package telriren.collections

import telriren.Page

/**
 * The pages of the document's layout, and navigation between them.
 */
interface PageCollection {
    val pages: List<Page>

    fun find(id: String): PageEditor?

    fun navigate(page: Page)
}

/**
 * One page of the layout.
 */
interface PageEditor {
    val page: Page
}
