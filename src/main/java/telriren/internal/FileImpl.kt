package telriren.internal

import telriren.File
import telriren.Page
import telriren.View

/**
 * A file over its map: "_id", "pages", "pageOrder" and "views".
 */
internal class FileImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), File {
    override val id: String get() = string("_id")
    override val pages: MutableList<Page> by lazy { mappedList("pages", ::PageImpl) }
    override val pageOrder: MutableList<String> get() = listAt("pageOrder")
    override val views: List<View> by lazy { mappedList("views", ::ViewImpl) }
}

/**
 * A view over its map: "_id", "type", "pages" and "pageOrder".
 */
internal class ViewImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), View {
    override val id: String get() = string("_id")
    override val type: String get() = string("type")
    override val pages: MutableList<Page> by lazy { mappedList("pages", ::PageImpl) }
    override val pageOrder: MutableList<String> get() = listAt("pageOrder")
}
