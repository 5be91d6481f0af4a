package telriren.table.internal

import telriren.conditions.table.TableLogic
import telriren.internal.AbstractFieldImpl
import telriren.table.Column
import telriren.table.Row
import telriren.table.TableField

/**
 * A table field over its map: "tableColumns", "tableColumnOrder", "value" and "rowOrder". A table
 * field has no table logic and no child schemas.
 */
class TableFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), TableField {
    override val columns: List<Column> by lazy { mappedList("tableColumns", ::columnOf) }

    @Suppress("UNCHECKED_CAST")
    override val columnsOrder: List<String>
        get() = toMap()["tableColumnOrder"] as? List<String> ?: columns.map { it.id }

    @Suppress("UNCHECKED_CAST")
    override val rowOrder: List<String>
        get() = toMap()["rowOrder"] as? List<String> ?: value.map { it.id }

    override val value: MutableList<Row> by lazy { mappedList("value") { RowImpl(it, columns) } }

    override val tableLogic: TableLogic? get() = null

    override val children: List<String> get() = emptyList()
}
