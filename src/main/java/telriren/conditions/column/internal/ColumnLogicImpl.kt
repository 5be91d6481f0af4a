/*
 * Column logic and its conditions over their maps. The shared base classes decode eval, action,
 * operator and value, and these classes add the typed condition list and the id of the tested
 * field.
 */
package telriren.conditions.column.internal

import telriren.conditions.column.ColumnConditionDefinition
import telriren.conditions.column.ColumnLogic
import telriren.conditions.internal.AbstractConditionImpl
import telriren.conditions.internal.AbstractLogicImpl

internal class ColumnLogicImpl(wrapped: MutableMap<String, Any?>) : AbstractLogicImpl(wrapped), ColumnLogic {
    override val conditions: List<ColumnConditionDefinition> by lazy { mappedList("conditions", ::ColumnConditionImpl) }
}

internal class ColumnConditionImpl(wrapped: MutableMap<String, Any?>) : AbstractConditionImpl(wrapped), ColumnConditionDefinition {
    /**
     * A missing or non-string "field" reads as empty.
     */
    override val field: String get() = toMap()["field"] as? String ?: ""
}
