package telriren

import telriren.components.Component
import telriren.conditions.field.FieldLogic

/**
 * A field of the document. [toMap] is the field's own map in the document.
 */
interface Field : Component, Mappable {
    override val id: String
    val identifier: String
    override val type: Type
    val title: String
    val hidden: Boolean
    var required: Boolean
    val value: Any?
    val logic: FieldLogic?
    val formulas: List<FormularApplication>

    override fun toMap(): MutableMap<String, Any?>
}
