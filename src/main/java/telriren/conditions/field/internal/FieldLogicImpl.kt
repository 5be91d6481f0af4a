/*
 * Field logic and its conditions over their maps. The shared base classes decode eval, action,
 * operator and value, while these classes supply the lazily built condition list and the id of
 * each condition's tested field.
 */
package telriren.conditions.field.internal

import telriren.conditions.field.FieldConditionDefinition
import telriren.conditions.field.FieldLogic
import telriren.conditions.internal.AbstractConditionImpl
import telriren.conditions.internal.AbstractLogicImpl

internal class FieldLogicImpl(wrapped: MutableMap<String, Any?>) : AbstractLogicImpl(wrapped), FieldLogic {
    override val conditions: List<FieldConditionDefinition> by lazy { mappedList("conditions", ::FieldConditionImpl) }
}

internal class FieldConditionImpl(wrapped: MutableMap<String, Any?>) : AbstractConditionImpl(wrapped), FieldConditionDefinition {
    override val field: String get() = toMap()["field"] as? String ?: ""
}
