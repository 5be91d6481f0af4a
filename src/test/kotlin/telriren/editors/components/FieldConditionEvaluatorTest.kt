/*
 * Tests FieldConditionEvaluator, which looks up field ids in the parsed test document. logic()
 * writes a logic map onto text1 and reads it back typed, so each condition is built as a document
 * holds it. evaluateConditions returns whether the field ends up hidden; met() wraps one condition
 * in and/show with both hidden flags true, so a false result means the condition held. The cases
 * cover each operator on several field types, the and, or, show and hide combinations, and
 * ValueEvaluator's default rules.
 */
package telriren.editors.components

import telriren.conditions.field.FieldLogic
import telriren.editors.components.internal.FieldConditionEvaluator
import telriren.documentJson
import telriren.parseDocument
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFalse
import kotlin.test.assertTrue

class FieldConditionEvaluatorTest {
    private val document = parseDocument(documentJson())
    private val evaluator = FieldConditionEvaluator { id -> document.fields.find { it.id == id } }

    /** Logic on text1 over conditions (field, operator, operand). */
    private fun logic(eval: String, action: String, vararg conditions: Triple<String, String, Any?>): FieldLogic {
        val host = document.fields.first { it.id == "text1" }
        // Replaces text1's logic map in place on each call, so only the latest logic counts.
        host.toMap()["logic"] = mutableMapOf(
            "eval" to eval, "action" to action,
            "conditions" to conditions.map { (f, c, v) -> mutableMapOf("field" to f, "condition" to c, "value" to v) }.toMutableList(),
        )
        return host.logic!!
    }

    private fun met(field: String, operator: String, operand: Any?): Boolean =
        !evaluator.evaluateConditions(logic("and", "show", Triple(field, operator, operand)), currentHidden = true, initialHidden = true)

    @Test
    fun `each operator over the field types`() {
        // Numeric strings compare with numbers, a date matches as a string or a number, a dropdown
        // matches by value or by option id, and text equality and contains ignore case.
        val cases = listOf(
            Triple("number1", "equals", "21") to true, Triple("number1", "greaterThan", 10) to true,
            Triple("number1", "lessThan", 10) to false, Triple("number1", "greaterThan", "ten") to false,
            Triple("date1", "equals", "2024-10-04") to true, Triple("date1", "equals", 20000) to true,
            Triple("date1", "equals", 20001) to false,
            Triple("drop1", "equals", "Yes") to true, Triple("drop1", "equals", "opt_yes") to true,
            Triple("drop1", "notEquals", "No") to true, Triple("drop1", "contains", "Yes") to true,
            Triple("multi1", "contains", "A") to true, Triple("multi1", "contains", "tag_b") to false,
            Triple("multi1", "equals", "tag_a") to true, Triple("multi1", "contains", mutableListOf("A", "tag_a")) to true,
            Triple("multi1", "contains", mutableListOf("A", "B")) to false, Triple("drop1", "equals", mutableListOf("Yes")) to true,
            Triple("text1", "contains", "ad") to true, Triple("text1", "equals", "ADA") to true,
            Triple("text1", "filled", null) to true, Triple("file1", "filled", null) to false,
            Triple("file1", "empty", null) to true, Triple("bar1", "empty", null) to false,
            Triple("nope", "notEquals", "x") to false, Triple("text1", "matches", "Ada") to false,
        )
        cases.forEach { (condition, expected) -> assertEquals(expected, met(condition.first, condition.second, condition.third), "$condition") }
    }

    @Test
    fun `and, or, show and hide decide against the initial state`() {
        val hit = Triple("number1", "greaterThan", 10)
        val miss = Triple("number1", "lessThan", 10)
        // And with one miss leaves the initial hidden state; or with one hit shows the field.
        assertTrue(evaluator.evaluateConditions(logic("and", "show", hit, miss), currentHidden = false, initialHidden = true))
        assertFalse(evaluator.evaluateConditions(logic("or", "show", hit, miss), currentHidden = true, initialHidden = true))
        assertTrue(evaluator.evaluateConditions(logic("and", "hide", hit), currentHidden = false, initialHidden = false))
        assertFalse(evaluator.evaluateConditions(logic("or", "hide", miss), currentHidden = true, initialHidden = false))
        // An eval other than and or or leaves the field hidden here.
        assertTrue(evaluator.evaluateConditions(logic("xor", "show", hit), currentHidden = false, initialHidden = true))
        // And with no conditions counts as met, so show makes the field visible.
        assertFalse(evaluator.evaluateConditions(logic("and", "show"), currentHidden = false, initialHidden = true))
    }

    @Test
    fun `value rules for empty, greater and less`() {
        // Uses ValueEvaluator's default methods as they are, with nothing overridden.
        val rules = object : ValueEvaluator {}
        // Null, a blank string and an empty list count as empty; zero does not.
        assertTrue(rules.isValueEmpty(null) && rules.isValueEmpty(" ") && rules.isValueEmpty(emptyList<String>()))
        assertFalse(rules.isValueEmpty(0) || rules.isValueEmpty("a"))
        assertTrue(rules.isGreaterThan("5", 3) && rules.isLessThan(2, "3.5"))
        // Equal values are not greater, and a non-numeric string or null makes either comparison
        // false.
        assertFalse(rules.isGreaterThan(3, 3) || rules.isGreaterThan("x", 1) || rules.isLessThan(null, 1))
    }
}
