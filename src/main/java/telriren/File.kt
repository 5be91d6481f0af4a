package telriren

/**
 * A file of the document: its primary pages, their order and its views.
 */
interface File : Mappable {
    val id: String
    val pages: MutableList<Page>
    val pageOrder: MutableList<String>
    val views: List<View>
}
