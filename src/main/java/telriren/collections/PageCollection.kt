package telriren.collections

import telriren.Page

/**
 * The pages of the document's layout, and navigation between them.
 */
interface PageCollection {
    val pages: List<Page>

    /** The page navigated to last; the first page until then. */
    val current: Page?

    fun find(id: String): PageEditor?

    fun navigate(page: Page)
}

/**
 * One page of the layout.
 */
interface PageEditor {
    val page: Page

    /**
     * Copies the page, its fields and their formulas under new ids, beside the original in the
     * file and in every view; [keepValues] false leaves the copied fields empty. Null when the
     * page is not one of the file's pages.
     */
    fun duplicate(name: String, keepValues: Boolean = true): PageEditor?

    /** Deletes the page and the fields no other page holds; false when it is the last page. */
    fun delete(): Boolean
}
