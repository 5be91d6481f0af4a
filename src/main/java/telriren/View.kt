package telriren

/**
 * A view of a file (for example "mobile") with pages of its own that share the primary pages' ids.
 */
interface View : Mappable {
    val id: String
    val type: String
    val pages: MutableList<Page>
    val pageOrder: MutableList<String>
}
