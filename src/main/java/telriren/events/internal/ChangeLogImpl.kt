/*
 * Types a change log entry from its map: the target string selects which change class wraps the
 * change payload.
 */
package telriren.events.internal

import telriren.events.Change
import telriren.events.ChangeLog
import telriren.events.Target
import telriren.internal.AbstractMappable
import telriren.table.Column

/**
 * A change log over its map; [change] is typed by the target.
 */
internal class ChangeLogImpl(
    val columns: List<Column>,
    wrapped: MutableMap<String, Any?>,
) : AbstractMappable(wrapped), ChangeLog {
    /**
     * Looked up on every read; a missing or unknown target gives null rather than the exception
     * Target.of throws.
     */
    private val target: Target? get() = Target.entries.find { it.value == toMap()["target"] }

    override val fieldId: String get() = string("fieldId")

    override val change: Change? by lazy {
        @Suppress("UNCHECKED_CAST")
        val map = toMap()["change"] as? MutableMap<String, Any?>
        // Delete targets need no payload; other listed targets give null when change is not a map,
        // and row and FieldUpdate targets fall to null.
        when (target) {
            Target.FieldCreate -> map?.let(::FieldCreateChangeImpl)
            Target.FieldDelete -> FieldDeleteChangeImpl()
            Target.FieldPositionCreate -> map?.let(::FieldPositionCreateChangeImpl)
            Target.FieldPositionUpdate -> map?.let(::FieldPositionUpdateChangeImpl)
            Target.FieldPositionDelete -> FieldPositionDeleteChangeImpl()
            Target.FileUpdate -> map?.let(::FileUpdateChangeImpl)
            Target.PageCreate -> map?.let(::PageCreateChangeImpl)
            Target.PageUpdate -> map?.let(::PageUpdateChangeImpl)
            Target.PageDelete -> PageDeleteChangeImpl()
            else -> null
        }
    }
}
