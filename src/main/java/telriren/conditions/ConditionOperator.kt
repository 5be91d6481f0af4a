package telriren.conditions

/**
 * The test a condition applies to a value, by its JSON "condition" string.
 */
sealed class ConditionOperator

/** "filled": the value is not empty. */
object Filled : ConditionOperator()

/** "contains": the value contains the condition's value. */
object Contains : ConditionOperator()

/** "empty": the value is empty. */
object Empty : ConditionOperator()

/** "equals": the value equals the condition's value. */
object Equals : ConditionOperator()

/** "notEquals": the value differs from the condition's value. */
object NotEquals : ConditionOperator()

/** "greaterThan": the value is greater than the condition's value. */
object GreaterThan : ConditionOperator()

/** "lessThan": the value is less than the condition's value. */
object LessThan : ConditionOperator()

/** An operator this library does not know; it is never met. */
class UnknownConditionOperator(val raw: Any?) : ConditionOperator()
