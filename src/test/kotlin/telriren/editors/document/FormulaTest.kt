/*
 * Exercises the formula layer directly, without an editor, on documents generated from (id,
 * expression) pairs. `CircularDependencyDetector` reports cycles between formula fields.
 * `FormulaSystemState` builds a library of parsed formulas plus a resolver that the test places in
 * a wisdom resolution resource.
 */
package telriren.editors.document

import telriren.editors.document.internal.CircularDependencyDetector
import telriren.editors.document.internal.FormulaSystemState
import telriren.parseDocument
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull

class FormulaTest {
    /**
     * For example, the pair "a" to "b + 1" becomes field "a" with stored value 2, linked by "a_a"
     * to formula "f_a", whose expression is "b + 1". A table "items" with one row whose price is 4
     * is always appended.
     */
    private fun document(vararg formulas: Pair<String, String>) = parseDocument(
        """{"_id": "d", "files": [], "fields": [
            ${formulas.joinToString(",") { (id, _) -> """{"_id": "$id", "type": "number", "value": 2, "formulas": [{"_id": "a_$id", "formula": "f_$id"}]}""" }},
            {"_id": "items", "type": "table", "tableColumns": [{"_id": "price", "type": "number"}],
             "value": [{"_id": "r", "cells": {"price": 4}}]}
        ], "formulas": [${formulas.joinToString(",") { (id, expr) -> """{"_id": "f_$id", "expression": "$expr"}""" }}]}"""
    )

    @Test
    fun `cycles and self references are circular, cell references make no edge`() {
        val result = CircularDependencyDetector(
            document("a" to "b + 1", "b" to "a * 2", "self" to "self + 1", "cell" to "items.0.price + a")
        ).detectCircularDependencies()

        // a and b reference each other and self references itself; cell reads a table cell and a,
        // but nothing reads cell, so it stays out of the set.
        assertEquals(setOf("a", "b", "self"), result.circularFields)
        // Two chains: the a–b cycle and the self loop.
        assertEquals(2, result.circularChains.size)
    }

    @Test
    fun `the formula system computes from other values and skips what does not parse`() {
        // x has a formula "7", but the resolver returns x's stored value 2, so total = 2 × 3 + 4 =
        // 10.
        val state = FormulaSystemState(document("total" to "x * 3 + items.0.price", "broken" to "1 +", "x" to "7"))
        val library = state.library!!
        // The resource combines the standard math functions with the state's resolver as the value
        // getter.
        val resource = wisdom.resolutionResource { include(wisdom.std.math); getter(state.resolver::resolve) }

        assertEquals(10.0, library.call("total", resource))
        // "1 +" does not parse, so calling broken yields null rather than throwing.
        assertNull(library.call("broken", resource))
    }
}
