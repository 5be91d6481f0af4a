/*
 * Passes its change map to AbstractMappable to implement FieldPositionUpdateChange, declaring no
 * members of its own.
 */
package telriren.events.internal

import telriren.events.FieldPositionUpdateChange
import telriren.internal.AbstractMappable

internal class FieldPositionUpdateChangeImpl(wrapped: MutableMap<String, Any?>) :
    AbstractMappable(wrapped), FieldPositionUpdateChange
