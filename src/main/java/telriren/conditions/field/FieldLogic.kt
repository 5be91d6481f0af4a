package telriren.conditions.field

import telriren.Mappable
import telriren.conditions.Action
import telriren.conditions.ConditionOperator
import telriren.conditions.Eval

/**
 * The logic that hides or shows a field: its conditions, how they combine and the action.
 */
interface FieldLogic : Mappable {
    val conditions: List<FieldConditionDefinition>
    val eval: Eval
    val action: Action
}

/**
 * One condition of [FieldLogic]; [field] is the id of the field it tests.
 */
interface FieldConditionDefinition : Mappable {
    val field: String
    val condition: ConditionOperator
    val value: Any?
}
