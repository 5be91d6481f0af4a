package telriren.conditions.table

import telriren.Mappable
import telriren.conditions.Action
import telriren.conditions.ConditionOperator
import telriren.conditions.Eval

/**
 * The logic that hides or shows a table: its conditions, how they combine and the action.
 */
interface TableLogic : Mappable {
    val conditions: List<TableConditionDefinition>
    val eval: Eval
    val action: Action
}

/**
 * One condition of [TableLogic]; [column] is the id of the column whose cell in the parent row it tests.
 */
interface TableConditionDefinition : Mappable {
    val column: String
    val condition: ConditionOperator
    val value: Any?
}
