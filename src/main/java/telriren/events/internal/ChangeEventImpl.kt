/*
 * Reads change logs lazily from the wrapped map, converting each with the table columns so row
 * changes can be typed.
 */
package telriren.events.internal

import telriren.events.ChangeEvent
import telriren.events.ChangeLog
import telriren.events.toChangeLog
import telriren.internal.AbstractMappable
import telriren.table.Column

/**
 * A change event over its map: "changelogs" and "document".
 */
internal class ChangeEventImpl(
    private val columns: List<Column>,
    wrapped: MutableMap<String, Any?>,
) : AbstractMappable(wrapped), ChangeEvent {
    /**
     * A missing or non-list entry gives an empty list.
     */
    @Suppress("UNCHECKED_CAST")
    override val changelogs: List<ChangeLog> by lazy {
        (wrapped["changelogs"] as? List<Map<String, Any?>>).orEmpty().map { it.toChangeLog(columns) }
    }
}
