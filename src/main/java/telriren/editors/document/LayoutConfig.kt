package telriren.editors.document

/**
 * Which pages the editor works on: those of the view of type [viewType] where the document's file
 * has one with pages, else the file's own pages.
 */
class LayoutConfig private constructor(internal val viewType: String) {
    companion object {
        /** The mobile view's pages where the document has them, else the file's pages. */
        fun convenientMobile(): LayoutConfig = LayoutConfig("mobile")
    }
}
