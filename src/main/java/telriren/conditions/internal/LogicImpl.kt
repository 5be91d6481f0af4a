package telriren.conditions.internal

import telriren.conditions.Action
import telriren.conditions.AndEval
import telriren.conditions.ConditionOperator
import telriren.conditions.Contains
import telriren.conditions.Empty
import telriren.conditions.Equals
import telriren.conditions.Eval
import telriren.conditions.Filled
import telriren.conditions.GreaterThan
import telriren.conditions.HideAction
import telriren.conditions.LessThan
import telriren.conditions.NotEquals
import telriren.conditions.OrEval
import telriren.conditions.ShowAction
import telriren.conditions.UnknownAction
import telriren.conditions.UnknownConditionOperator
import telriren.conditions.UnknownEval
import telriren.internal.AbstractMappable

/**
 * Logic over its map: "eval", "action" and "conditions"; the condition type is the subclass's.
 */
internal abstract class AbstractLogicImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped) {
    val eval: Eval
        get() = when (val raw = toMap()["eval"]) {
            "and" -> AndEval
            "or" -> OrEval
            else -> UnknownEval(raw)
        }

    val action: Action
        get() = when (val raw = toMap()["action"]) {
            "show" -> ShowAction
            "hide" -> HideAction
            else -> UnknownAction(raw)
        }
}

/**
 * A condition over its map: "condition" and "value"; what it refers to is the subclass's.
 */
internal abstract class AbstractConditionImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped) {
    val condition: ConditionOperator
        get() = when (val raw = toMap()["condition"]) {
            "filled" -> Filled
            "contains" -> Contains
            "empty" -> Empty
            "equals" -> Equals
            "notEquals" -> NotEquals
            "greaterThan" -> GreaterThan
            "lessThan" -> LessThan
            else -> UnknownConditionOperator(raw)
        }

    /** The operand; a JSON list is read as an array, the form the evaluators test for. */
    val value: Any? get() = toMap()["value"].let { if (it is List<*>) it.toTypedArray() else it }
}
