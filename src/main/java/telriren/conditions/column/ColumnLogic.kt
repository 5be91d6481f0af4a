package telriren.conditions.column

import telriren.Mappable
import telriren.conditions.Action
import telriren.conditions.ConditionOperator
import telriren.conditions.Eval

/**
 * The logic that hides or shows a column: its conditions, how they combine and the action.
 */
interface ColumnLogic : Mappable {
    val conditions: List<ColumnConditionDefinition>
    val eval: Eval
    val action: Action
}

/**
 * One condition of [ColumnLogic]; [field] is the id of the field it tests.
 */
interface ColumnConditionDefinition : Mappable {
    val field: String
    val condition: ConditionOperator
    val value: Any?
}
