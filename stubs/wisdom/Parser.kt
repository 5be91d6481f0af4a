// Stand-in for the formula engine package that no registry serves.
package wisdom

import wisdom.ast.Node

/** Recursive-descent parser for formula code; throws [IllegalArgumentException] on bad input. */
object parser {
    /** Parses [code] into a [Node]. */
    fun parse(code: String): Node = Parse(code).run {
        val node = comparison()
        skipSpace()
        if (pos < code.length) fail("unexpected '${code[pos]}'")
        node
    }

    private class Parse(val code: String) {
        var pos = 0

        fun fail(msg: String): Nothing = throw IllegalArgumentException("$msg at $pos in: $code")

        fun skipSpace() {
            while (pos < code.length && code[pos].isWhitespace()) pos++
        }

        fun accept(op: String): Boolean {
            skipSpace()
            if (!code.startsWith(op, pos)) return false
            pos += op.length
            return true
        }

        fun expect(op: String) {
            if (!accept(op)) fail("expected '$op'")
        }

        fun comparison(): Node {
            val left = additive()
            val op = listOf("==", "!=", "<=", ">=", "<", ">").firstOrNull { accept(it) } ?: return left
            return Node.Binary(op, left, additive())
        }

        fun additive(): Node {
            var node = multiplicative()
            while (true) {
                val op = listOf("+", "-").firstOrNull { accept(it) } ?: return node
                node = Node.Binary(op, node, multiplicative())
            }
        }

        fun multiplicative(): Node {
            var node = unary()
            while (true) {
                val op = listOf("*", "/").firstOrNull { accept(it) } ?: return node
                node = Node.Binary(op, node, unary())
            }
        }

        fun unary(): Node = if (accept("-")) Node.Negate(unary()) else primary()

        fun primary(): Node {
            skipSpace()
            if (pos >= code.length) fail("unexpected end")
            val c = code[pos]
            return when {
                accept("(") -> comparison().also { expect(")") }
                accept("[") -> Node.ListOf(arguments("]"))
                c == '"' || c == '\'' -> string(c)
                c.isDigit() || c == '.' -> number()
                c.isLetter() || c == '_' -> name()
                else -> fail("unexpected '$c'")
            }
        }

        fun arguments(close: String): List<Node> {
            if (accept(close)) return emptyList()
            val items = mutableListOf(comparison())
            while (accept(",")) items += comparison()
            expect(close)
            return items
        }

        fun string(quote: Char): Node {
            val end = code.indexOf(quote, pos + 1)
            if (end < 0) fail("unterminated string")
            return Node.Literal(code.substring(pos + 1, end)).also { pos = end + 1 }
        }

        fun number(): Node {
            val start = pos
            while (pos < code.length && (code[pos].isDigit() || code[pos] == '.')) pos++
            return Node.Literal(code.substring(start, pos).toDoubleOrNull() ?: fail("bad number"))
        }

        /** Reads an identifier; dotted parts (`items.0.price`) stay one token. */
        fun name(): Node {
            val start = pos
            while (pos < code.length && (code[pos].isLetterOrDigit() || code[pos] == '_' ||
                    (code[pos] == '.' && pos + 1 < code.length && (code[pos + 1].isLetterOrDigit() || code[pos + 1] == '_')))
            ) pos++
            val token = code.substring(start, pos)
            return when {
                accept("(") -> Node.Call(token, arguments(")"))
                token == "true" -> Node.Literal(true)
                token == "false" -> Node.Literal(false)
                token == "null" -> Node.Literal(null)
                else -> Node.Identifier(token)
            }
        }
    }
}
