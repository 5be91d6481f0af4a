// Stand-in for the formula engine package that no registry serves.
package wisdom.ast

import wisdom.ResolutionResource
import wisdom.text

/** A parsed formula expression. */
sealed interface Node {
    /** A number (as Double), string, boolean or null. */
    data class Literal(val value: Any?) : Node

    /** A field id or `table.row.column` reference, resolved whole through the getter. */
    data class Identifier(val token: String) : Node

    /** A function call, resolved through the included libraries. */
    data class Call(val name: String, val args: List<Node>) : Node

    /** A list literal `[a, b]`. */
    data class ListOf(val items: List<Node>) : Node

    /** Unary minus. */
    data class Negate(val operand: Node) : Node

    /** An arithmetic (`+ - * /`) or comparison (`== != < > <= >=`) operation. */
    data class Binary(val op: String, val left: Node, val right: Node) : Node
}

/**
 * Parsed formulas keyed by field id.
 *
 * Arithmetic gives Double (null if an operand is not a number), `+` with a String operand
 * concatenates, ordering comparisons need numbers (else false). An unknown function throws
 * [IllegalArgumentException]; errors raised by functions also propagate.
 */
class Library(private val formulas: Map<String, Node>) {
    /** Evaluates the formula of field [id], or gives null if there is none. */
    fun call(id: String, resource: ResolutionResource): Any? =
        formulas[id]?.let { eval(it, resource) }

    private fun eval(node: Node, res: ResolutionResource): Any? = when (node) {
        is Node.Literal -> node.value
        is Node.Identifier -> res.getter(node.token)
        is Node.ListOf -> node.items.map { eval(it, res) }
        is Node.Call -> {
            val fn = res.functions[node.name.lowercase()]
                ?: throw IllegalArgumentException("Unknown function: ${node.name}")
            fn(node.args.map { eval(it, res) })
        }
        is Node.Negate -> (eval(node.operand, res) as? Number)?.let { -it.toDouble() }
        is Node.Binary -> binary(node.op, eval(node.left, res), eval(node.right, res))
    }

    private fun binary(op: String, a: Any?, b: Any?): Any? {
        if (op == "+" && (a is String || b is String)) return text(a) + text(b)
        val x = (a as? Number)?.toDouble()
        val y = (b as? Number)?.toDouble()
        return when (op) {
            "==" -> if (x != null && y != null) x == y else a == b
            "!=" -> if (x != null && y != null) x != y else a != b
            else -> if (x == null || y == null) {
                if (op in COMPARISONS) false else null
            } else when (op) {
                "+" -> x + y
                "-" -> x - y
                "*" -> x * y
                "/" -> x / y
                "<" -> x < y
                ">" -> x > y
                "<=" -> x <= y
                else -> x >= y
            }
        }
    }

    private companion object {
        val COMPARISONS = setOf("<", ">", "<=", ">=")
    }
}
