package telriren.internal

import telriren.FormularApplication
import telriren.FormularDefinition

/**
 * A document formula over its map: "_id", "desc" and "expression".
 */
class FormularDefinitionImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), FormularDefinition {
    override val id: String get() = string("_id")
    override val desc: String? get() = toMap()["desc"] as? String
    override val expression: String get() = string("expression")
}

/**
 * A field's formula application over its map: "_id" and "formula".
 */
internal class FormularApplicationImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), FormularApplication {
    override val id: String get() = string("_id")
    override val formula: String get() = string("formula")
}
