package telriren.internal

import telriren.FieldPosition
import telriren.Page
import telriren.conditions.field.FieldLogic
import telriren.conditions.field.internal.FieldLogicImpl

/**
 * A page over its map. [hidden] is this instance's runtime state, read once from "hidden".
 */
class PageImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), Page {
    override val id: String get() = string("_id")
    override val initialHiddenState: Boolean = wrapped["hidden"] as? Boolean ?: false
    override var hidden: Boolean = initialHiddenState
    override val positions: List<FieldPosition> by lazy { mappedList("fieldPositions", ::FieldPositionImpl) }

    @Suppress("UNCHECKED_CAST")
    override val logic: FieldLogic? get() = (toMap()["logic"] as? MutableMap<String, Any?>)?.let(::FieldLogicImpl)
}

/**
 * A field position over its map: "_id" and "field".
 */
class FieldPositionImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), FieldPosition {
    override val id: String get() = string("_id")
    override val field: String get() = string("field")
}
