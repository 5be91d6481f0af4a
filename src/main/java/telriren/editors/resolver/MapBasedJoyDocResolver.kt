package telriren.editors.resolver

import telriren.Document
import telriren.table.TableField

/**
 * Resolves formula tokens against the document's stored values: a field id gives that field's
 * value, and `field.row.column` the cell at that 0-based row and column id of a table field. It
 * never evaluates a formula itself, so a field in [circularFields] also gives its stored value and
 * a cycle cannot recurse.
 */
class MapBasedJoyDocResolver(
    private val document: Document,
    val circularFields: Set<String>,
) {
    fun resolve(token: String): Any? {
        document.fields.find { it.id == token }?.let { return it.value }
        val (fieldId, row, column) = token.split('.').takeIf { it.size == 3 } ?: return null
        val table = document.fields.find { it.id == fieldId } as? TableField ?: return null
        return table.value.getOrNull(row.toIntOrNull() ?: return null)?.cells?.find(column)?.value
    }
}
