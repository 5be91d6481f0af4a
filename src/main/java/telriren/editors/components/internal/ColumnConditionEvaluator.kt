/*
 * Decides whether a column is hidden by testing its ColumnLogic conditions against field values
 * looked up through getField. evaluateConditions first returns early when there are no conditions
 * or the action cannot change the initial state. Otherwise it combines isConditionMet results with
 * all or any according to the eval mode, and isActionMet turns that outcome into the hidden flag.
 * isConditionMet sends each operator to a comparison helper, and several helpers branch on the
 * field's concrete type (multi-select, dropdown, number, date). No state is kept between calls
 * except the lookup function.
 */
package telriren.editors.components.internal

import telriren.Field
import telriren.conditions.Action
import telriren.conditions.AndEval
import telriren.conditions.Contains
import telriren.conditions.Empty
import telriren.conditions.Equals
import telriren.conditions.Filled
import telriren.conditions.GreaterThan
import telriren.conditions.HideAction
import telriren.conditions.LessThan
import telriren.conditions.NotEquals
import telriren.conditions.OrEval
import telriren.conditions.ShowAction
import telriren.conditions.UnknownConditionOperator
import telriren.conditions.UnknownEval
import telriren.conditions.column.ColumnConditionDefinition
import telriren.conditions.column.ColumnLogic
import telriren.date.DateField
import telriren.dropdown.DropdownField
import telriren.editors.components.ValueEvaluator
import telriren.multi_select.MultiSelectField
import telriren.number.NumberField
import telriren.value.ListValue
import telriren.value.SingleValue

import kotlinx.datetime.LocalDate

/**
 * getField returns null for an unknown id, and isConditionMet then treats the condition as unmet.
 */
internal class ColumnConditionEvaluator(private val getField: (id: String) -> Field?): ValueEvaluator {
    /**
     * Returns the new hidden flag. With no conditions the current flag is kept rather than the
     * initial one. Otherwise the result depends only on initialHidden and the conditions. For
     * example, initialHidden false with a ShowAction returns false without evaluating any
     * condition.
     */
    fun evaluateConditions(logic: ColumnLogic, currentHidden: Boolean, initialHidden: Boolean): Boolean {
        val conditions = logic.conditions

        if (conditions.isEmpty()) {
            return currentHidden
        }
        // An action that matches the initial state cannot change it
        if (initialHidden && logic.action is HideAction) {
            return initialHidden
        }
        if (!initialHidden && logic.action is ShowAction) {
            return initialHidden
        }

        // And requires every condition to hold and Or requires at least one. Both stop at the
        // first deciding condition.
        when (logic.eval) {
            AndEval -> {
                return isActionMet(logic.action, initialHidden) {
                    conditions.all { this.isConditionMet(it) }
                }
            }

            OrEval -> {
                return isActionMet(logic.action, initialHidden) {
                    conditions.any { this.isConditionMet(it) }
                }
            }

            is UnknownEval -> return initialHidden
        }
    }

    /**
     * conditionMet is a lambda, so conditions are only evaluated here. When they hold, ShowAction
     * yields false and HideAction yields true. Otherwise the initial state stands.
     */
    private fun isActionMet(action: Action, initialHidden: Boolean, conditionMet: () -> Boolean) = when {
        conditionMet() && action is ShowAction -> false
        conditionMet() && action is HideAction -> true
        else -> initialHidden
    }


    private fun isConditionMet(condition: ColumnConditionDefinition): Boolean {
        // A missing field makes every operator false, NotEquals included, because this return
        // skips the negation.
        val field = getField(condition.field) ?: return false
        val fieldValue = field.value
        return when (condition.condition) {
            Filled         -> isFilled(field)
            Contains       -> hasValueContaining(field, condition.value)
            Empty          -> isValueEmpty(fieldValue)
            Equals         -> hasValueEqualTo(field, condition.value)
            NotEquals      -> !hasValueEqualTo(field, condition.value)
            GreaterThan    -> isGreaterThan(fieldValue, condition.value)
            LessThan       -> isLessThan(fieldValue, condition.value)
            is UnknownConditionOperator -> return false
        }
    }

    private fun hasValueContaining(field: Field, value: Any?): Boolean {
        when (field) {

            is MultiSelectField -> {
                val allOptions = field.options
                val fieldValue = field.value
                // Selected options are those whose id appears in the field's value list, in the
                // options' own order.
                val selectedOptions = allOptions.filter { option -> fieldValue.contains(option.id) }

                // A String matches if any selected option has it as id or value. An Array needs
                // every element matched. Null is true only when nothing is selected. Example:
                // selected ids a and b with value ["a","x"] gives false.
                if (value is String) {
                    return selectedOptions.any { option -> option.id == value || option.value == value }
                } else if (value is Array<*>) {
                    return value.all { v -> v in selectedOptions.map { it.id } || v in selectedOptions.map { it.value } }
                } else if (value == null) {
                    return selectedOptions.isEmpty()
                }
                return false
            }

            is DropdownField -> {
                // For a dropdown, containing means the same as equality.
                return hasValueEqualTo(field, value)
            }

            else -> {
                // Other fields compare string forms case-insensitively, so field text "Hello"
                // contains "ell". A null value is compared as the text "null".
                val fieldValue = field.value
                if (fieldValue != null) {
                    val lhs = fieldValue.toString()
                    val rhs = value.toString()
                    return lhs.contains(rhs, ignoreCase = true)
                } else return false
            }
        }
    }

    private fun hasValueEqualTo(field: Field, rhs: Any?): Boolean {
        // Null on both sides counts as equal. A set field against a null rhs is unequal. An empty
        // field against a non-null rhs falls through to the type checks below.
        if (field.value == null && rhs == null) return true
        else if (field.value != null && rhs == null) return false

        when (field) {

            is MultiSelectField -> {
                val allOptions = field.options
                val fieldValue = field.value
                val selectedOptions = allOptions.filter { option -> option.id in fieldValue }

                when (rhs) {
                    is String -> {
                        return selectedOptions.any { it.id == rhs || it.value == rhs }
                    }
                    is Array<*> -> {
                        return rhs.all { r -> r in selectedOptions.map { it.id }
                                || r in selectedOptions.map { it.value }
                        }
                    }
                    null -> return selectedOptions.isEmpty()
                    else -> return false
                }
            }

            is DropdownField -> {
                val allOptions = field.options
                val fieldValue = field.value
                val selectedOption = allOptions.firstOrNull { option -> option.id == fieldValue }

                when (rhs) {
                    is String -> return selectedOption?.id == rhs || selectedOption?.value == rhs
                    is Array<*> -> return rhs.size == 1 && (selectedOption?.id == rhs.first() || selectedOption?.value == rhs.first())
                    null -> return selectedOption == null
                    else -> return false
                }
            }

            is NumberField -> {
                val lhs = field.value
                // rhs is converted through its string form to a Double, and non-numeric text
                // becomes null.
                val rhs = rhs?.toString()?.toDoubleOrNull()
                return lhs == rhs
            }

            is DateField -> {
                if (rhs is String) {
                    val lhs = field.value
                    // The string must be an ISO date such as "1970-01-02", which becomes 1. The
                    // field value is compared as an epoch-day count. Unparseable text makes
                    // LocalDate.parse throw.
                    val rhs = LocalDate.parse(rhs).toEpochDays()
                    return lhs != null && lhs == rhs
                } else if (rhs is Number) {
                    return field.value == rhs
                } else return false
            }

            else -> {
                val lhs = field.value
                // String values match rhs text regardless of case. Other values use plain
                // equality.
                return if (lhs is String) {
                    lhs.contentEquals(rhs.toString(), ignoreCase = true)
                } else {
                    lhs == rhs
                }
            }
        }
    }

    /**
     * List fields need at least one entry. Single-value strings must contain non-whitespace, so "
     * " is not filled. Any other field type is never filled.
     */
    private fun isFilled(field: Field): Boolean {
        return when (field) {
            is ListValue -> field.value.isNotEmpty()
            is SingleValue -> {
                when (val value = field.value) {
                    is String -> value.isNotBlank()
                    else -> value != null
                }
            }
            else -> false
        }
    }
}
