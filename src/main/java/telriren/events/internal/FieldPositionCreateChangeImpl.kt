/*
 * Wraps a change map and builds a FieldPositionImpl from its nested "fieldPosition" map on first
 * read, reusing it afterward.
 */
package telriren.events.internal

import telriren.FieldPosition
import telriren.events.FieldPositionCreateChange
import telriren.internal.AbstractMappable
import telriren.internal.FieldPositionImpl

internal class FieldPositionCreateChangeImpl(wrapped: MutableMap<String, Any?>) :
    AbstractMappable(wrapped), FieldPositionCreateChange {
    override val fieldPosition: FieldPosition by lazy {
        // A missing or non-map entry throws on first read.
        @Suppress("UNCHECKED_CAST")
        FieldPositionImpl(wrapped["fieldPosition"] as MutableMap<String, Any?>)
    }
}
