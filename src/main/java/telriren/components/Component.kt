package telriren.components

import telriren.Type

/**
 * Anything an editor edits: a field or a table cell.
 */
interface Component {
    val id: String
    val type: Type
}
