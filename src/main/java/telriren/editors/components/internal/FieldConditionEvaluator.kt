/*
 * Decides whether a form field is hidden by testing its conditional logic against the current
 * values of other fields, which are fetched by id through getField. evaluateConditions combines
 * the results of isConditionMet over every condition with AND or OR. The chosen action then turns
 * a met result into hidden or shown. Each operator dispatches on the concrete field type, so
 * multi-select, dropdown, number and date fields each compare their stored value in their own way.
 * Emptiness and ordering checks go to isValueEmpty, isGreaterThan and isLessThan, which this class
 * gets as a ValueEvaluator.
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
import telriren.conditions.field.FieldConditionDefinition
import telriren.conditions.field.FieldLogic
import telriren.date.DateField
import telriren.dropdown.DropdownField
import telriren.editors.components.ValueEvaluator
import telriren.multi_select.MultiSelectField
import telriren.number.NumberField
import telriren.value.ListValue
import telriren.value.SingleValue
import kotlinx.datetime.LocalDate

internal class FieldConditionEvaluator(
    private val getField: (String) -> Field?
) : ValueEvaluator {
    /**
     * Returns the hidden flag. With no conditions the current state is kept, and an unrecognised
     * eval falls back to initialHidden. For example, OrEval with HideAction and two conditions of
     * which one holds gives true, meaning hidden.
     */
    fun evaluateConditions(
        logic: FieldLogic,
        currentHidden: Boolean,
        initialHidden: Boolean
    ): Boolean {
        val conditions = logic.conditions
        if (conditions.isEmpty()) return currentHidden

        return when (logic.eval) {
            AndEval -> {
                logic.action.isActionMet(initialHidden) {
                    conditions.all { it.isConditionMet() }
                }
            }
            OrEval -> {
                logic.action.isActionMet(initialHidden) {
                    conditions.any { it.isConditionMet() }
                }
            }
            is UnknownEval -> {
                initialHidden
            }
        }
    }

    /**
     * A met condition forces the action's result: Show gives false and Hide gives true. When the
     * condition is unmet, or the action is some other kind, the field reverts to initialHidden
     * rather than keeping its current state.
     */
    private fun Action.isActionMet(initialHidden: Boolean, conditionMet: () -> Boolean): Boolean {
        return when {
            conditionMet() && this is ShowAction -> false
            conditionMet() && this is HideAction -> true
            else -> initialHidden
        }
    }

    private fun FieldConditionDefinition.isConditionMet(): Boolean {
        // If the referenced field cannot be found, every operator counts as unmet, including
        // NotEquals.
        val field = getField(field) ?: return false
        val v = field.value

        return when (condition) {
            Filled -> {
                isFilled(field)
            }
            Contains -> {
                hasValueContaining(field, value)
            }
            Empty -> {
                isValueEmpty(v)
            }
            Equals -> {
                hasValueEqualTo(field, value)
            }
            NotEquals -> {
                !hasValueEqualTo(field, value)
            }
            GreaterThan -> {
                isGreaterThan(v, value)
            }
            LessThan -> {
                isLessThan(v, value)
            }
            is UnknownConditionOperator -> {
                false
            }
        }
    }

    private fun hasValueContaining(field: Field, value: Any?): Boolean {
        return when (field) {
            is MultiSelectField -> {
                // Keeps only the options whose ids are selected.
                val selectedOptions = field.options.filter { field.value.contains(it.id) }
                when (value) {
                    is String -> {
                        selectedOptions.any { it.id == value || it.value == value }
                    }
                    is Array<*> -> {
                        value.all {
                            it in selectedOptions.map { option -> option.id } || it in selectedOptions.map { option -> option.value }
                        }
                    }
                    null -> {
                        selectedOptions.isEmpty()
                    }
                    else -> {
                        false
                    }
                }
            }
            is DropdownField -> {
                hasValueEqualTo(field, value)
            }
            else -> {
                // Case-insensitive substring test on the string forms; a null field value never
                // matches.
                field.value?.toString()?.contains(value.toString(), ignoreCase = true) ?: false
            }
        }
    }

    private fun hasValueEqualTo(field: Field, rhs: Any?): Boolean {
        // Both null counts as equal, while a present value against a null right-hand side does
        // not.
        if (field.value == null && rhs == null) return true
        if (field.value != null && rhs == null) return false
        return when (field) {
            is MultiSelectField -> {
                val selectedOptions = field.options.filter { field.value.contains(it.id) }
                when (rhs) {
                    is String -> {
                        selectedOptions.any { it.id == rhs || it.value == rhs }
                    }
                    is Array<*> -> {
                        rhs.all {
                            it in selectedOptions.map { option -> option.id } || it in selectedOptions.map { option -> option.value }
                        }
                    }
                    null -> {
                        selectedOptions.isEmpty()
                    }
                    else -> {
                        false
                    }
                }
            }
            is DropdownField -> {
                // The stored value is an option id, so the selected option is looked up by id.
                val selectedOption = field.options.find { it.id == field.value }
                when (rhs) {
                    is String -> {
                        selectedOption?.id == rhs || selectedOption?.value == rhs
                    }
                    is Array<*> -> {
                        // An array matches only if it has exactly one element, e.g. ["a"] matches
                        // an option whose id is "a", but ["a","b"] does not.
                        rhs.size == 1 && (selectedOption?.id == rhs.first() || selectedOption?.value == rhs.first())
                    }
                    null -> {
                        selectedOption == null
                    }
                    else -> {
                        false
                    }
                }
            }
            is NumberField -> field.value == rhs?.toString()?.toDoubleOrNull()
            is DateField -> {
                when (rhs) {
                    is String -> {
                        // The date is stored as epoch days, so an ISO string like "1970-01-02"
                        // becomes 1 before comparing, and LocalDate.parse throws on text in any
                        // other format.
                        val dateValue = LocalDate.parse(rhs).toEpochDays()
                        field.value == dateValue
                    }
                    is Number -> {
                        field.value?.toDouble() == rhs.toDouble()
                    }
                    else -> {
                        false
                    }
                }
            }
            else -> {
                when (val v = field.value) {
                    is String -> v.contentEquals(rhs.toString(), ignoreCase = true)
                    else -> v == rhs
                }
            }
        }
    }

    /**
     * List-valued fields need at least one entry, and single values must be non-null and, for
     * strings, not blank, so "  " counts as unfilled. Any other field type is never filled.
     */
    private fun isFilled(field: Field): Boolean {
        return when (field) {
            is ListValue -> {
                field.value.isNotEmpty()
            }
            is SingleValue -> {
                when (val v = field.value) {
                    is String -> {
                        v.isNotBlank()
                    }
                    else -> {
                        v != null
                    }
                }
            }
            else -> {
                false
            }
        }
    }
}
