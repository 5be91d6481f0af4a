/*
 * Decides whether an item is hidden by checking its show/hide logic against table cells looked up
 * by column. evaluateConditions combines the conditions with AND or OR. Each condition fetches its
 * cell through the injected lookup and compares the cell's value with the configured one.
 * Multi-select and dropdown cells match option ids or labels, number and date cells compare
 * numerically, and other cells compare text case-insensitively.
 */
package telriren.editors.table.internal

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
import telriren.conditions.table.TableConditionDefinition
import telriren.conditions.table.TableLogic
import telriren.date.DateCell
import telriren.dropdown.DropdownCell
import telriren.editors.components.ValueEvaluator
import telriren.multi_select.MultiSelectCell
import telriren.number.NumberCell
import telriren.table.Cell
import telriren.utils.Option
import telriren.value.ListValue
import telriren.value.SingleValue
import kotlinx.datetime.LocalDate

/**
 * getCell maps a condition's column key to its cell; a null result makes that condition fail.
 */
internal class TableConditionEvaluator(private val getCell: (String) -> Cell?) : ValueEvaluator {

    fun evaluateConditions(
        logic: TableLogic,
        currentHidden: Boolean,
        initialHidden: Boolean
    ): Boolean {
        val conditions = logic.conditions
        // With no conditions the current state is kept rather than reset to initialHidden.
        if (conditions.isEmpty()) return currentHidden

        return when (logic.eval) {
            // The conditions are passed as a lambda, so all/any stops at the first condition that
            // decides the result.
            AndEval -> isActionMet(logic.action, initialHidden) { conditions.all(::isConditionMet) }
            OrEval -> isActionMet(logic.action, initialHidden) { conditions.any(::isConditionMet) }
            is UnknownEval -> initialHidden
        }
    }

    private fun isActionMet(
        action: Action,
        initialHidden: Boolean,
        conditionMet: () -> Boolean,
    ) = when {
        // A met condition applies the action: show gives false and hide gives true. An unmet one,
        // or any other action, falls back to initialHidden, so an unmet ShowAction on an initially
        // hidden item yields true.
        conditionMet() && action is ShowAction -> false
        conditionMet() && action is HideAction -> true
        else -> initialHidden
    }


    private fun isConditionMet(condition: TableConditionDefinition): Boolean {
        val cell = getCell(condition.column) ?: return false
        val v = cell.value
        // Empty, GreaterThan and LessThan use the raw value v, while the other operators take the
        // whole cell so they can reach its column options.
        return when (condition.condition) {
            Filled -> isFilled(cell)
            Contains -> hasValueContaining(cell, condition.value)
            Empty -> isValueEmpty(v)
            Equals -> hasValueEqualTo(cell, condition.value)
            NotEquals -> !hasValueEqualTo(cell, condition.value)
            GreaterThan -> isGreaterThan(v, condition.value)
            LessThan -> isLessThan(v, condition.value)
            is UnknownConditionOperator -> false
        }
    }

    /**
     * Table cell matching: [MultiSelectCell] matches against the column's selected options,
     * [DropdownCell] delegates to [hasValueEqualTo], and other cells use case-insensitive
     * string containment (false when [Cell.value] is null).
     */
    private fun hasValueContaining(cell: Cell, value: Any?): Boolean =  when (cell) {
        is MultiSelectCell -> {
            val values: List<String> = cell.value
            // The cell stores option ids, and ids missing from the column's options are dropped.
            val selectedOptions: List<Option> = cell.column.options.filter { values.contains(it.id) }
            when (value) {
                // A null expected value matches only when nothing is selected. An array needs
                // every element among the selected ids or labels, so an empty array always
                // matches.
                null -> selectedOptions.isEmpty()
                is String -> selectedOptions.any { it.id == value || it.value == value }
                is Array<*> -> value.all { selectedOptions.map { it.id }.contains(it) || selectedOptions.map { it.value }.contains(it) }
                else -> false
            }
        }
        is DropdownCell -> hasValueEqualTo(cell, value)
        else -> {
            val str = cell.value?.toString() ?: return false
            // The expected value goes through toString, so a null one is searched for as the text
            // "null".
            str.contains(value.toString(), ignoreCase = true)
        }
    }

    /** Same column/value coercion as [hasValueContaining]; exact match (case-insensitive strings). */
    private fun hasValueEqualTo(cell: Cell, value: Any?): Boolean = when {
        // A null cell value with a present expected value skips these two checks and goes on to
        // the type branches.
        cell.value == null && value == null -> true
        cell.value != null && value == null -> false
        cell is MultiSelectCell -> {
            val values: List<String> = cell.value
            val selectedOptions: List<Option> = cell.column.options.filter { values.contains(it.id) }
            when (value) {
                null -> selectedOptions.isEmpty()
                is String -> selectedOptions.any { it.id == value || it.value == value }
                is Array<*> -> value.all { selectedOptions.map { it.id }.contains(it) || selectedOptions.map { it.value }.contains(it) }
                else -> false
            }
        }
        // An array matches only with exactly one element equal to the option's id or label: ["a"]
        // against id "a" is true, ["a","b"] is false.
        cell is DropdownCell -> {
            val option = cell.column.options.firstOrNull { it.id == cell.value }
            when (value) {
                null -> option == null
                is String -> option?.id == value || option?.value == value
                is Array<*> -> value.size == 1 &&
                        (option?.id == value.first() || option?.value == value.first())
                else -> false
            }
        }
        // The expected value is parsed from its text form, so both "5" and 5 match a cell holding
        // 5.0.
        cell is NumberCell -> cell.value == value?.toString()?.toDoubleOrNull()
        cell is DateCell -> {
            when (value) {
                is String -> {
                    val lhs = cell.value
                    // A date string is turned into epoch days before comparing, and text that
                    // LocalDate.parse cannot read throws instead of returning false.
                    val rhsEpochDay = LocalDate.parse(value).toEpochDays()
                    lhs != null && lhs == rhsEpochDay
                }
                is Number -> cell.value == value
                else -> false
            }
        }
        else -> when (val v = cell.value) {
            is String -> v.contentEquals(value.toString(), ignoreCase = true)
            else -> v == value
        }
    }

    /**
     * A list cell needs at least one entry and a single-value cell needs non-blank text or any
     * non-null value; cells of neither kind never count as filled.
     */
    private fun isFilled(cell: Cell): Boolean = when (cell) {
        is ListValue -> cell.value.isNotEmpty()
        is SingleValue -> when (val v = cell.value) {
            is String -> v.isNotBlank()
            else -> v != null
        }
        else -> false
    }
}
