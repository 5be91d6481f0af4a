package telriren.editors.document

/**
 * Parsed targeting path used by editor navigation APIs.
 *
 * Supported formats:
 * - `pageId`
 * - `pageId/fieldPositionId`
 * - `pageId/fieldPositionId/rowId`
 * - `pageId/fieldPositionId/rowId/columnId`
 */
sealed interface Route {
    val pageId: String

    data class PageRoute(
        override val pageId: String,
    ) : Route

    data class FieldRoute(
        override val pageId: String,
        val fieldPositionId: String,
    ) : Route

    data class RowRoute(
        override val pageId: String,
        val fieldPositionId: String,
        val rowId: String,
        val columnId: String? = null,
    ) : Route

    companion object {
        /** Returns null if any segment is blank or the segment count is unsupported. */
        internal fun from(path: String): Route? {
            // Only the ends of the whole path are trimmed. Spaces inside a segment stay, so "p1/
            // f1" gives the field id " f1".
            val parts = path.trim().split("/")
            // An empty path, or a leading, trailing or doubled slash, makes a blank segment. For
            // example, "p1//r1" returns null.
            if (parts.any { it.isBlank() }) return null
            // Three and four segments both give a RowRoute, with columnId null for three. Five or
            // more segments return null.
            return when (parts.size) {
                1 -> PageRoute(parts[0])
                2 -> FieldRoute(pageId = parts[0], fieldPositionId = parts[1])
                3 -> RowRoute(pageId = parts[0], fieldPositionId = parts[1], rowId = parts[2])
                4 -> RowRoute(pageId = parts[0], fieldPositionId = parts[1], rowId = parts[2], columnId = parts[3])
                else -> null
            }
        }
    }
}
