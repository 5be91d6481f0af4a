package telriren.table

import telriren.components.Component
import telriren.conditions.table.TableLogic
import telriren.value.ListValue

/**
 * A table that an editor edits: a table field, or one table of a collection. [value] is the live
 * list of rows, and [rowOrder] their order.
 */
interface TableComponent : Component, TableSchema, ListValue {
    override val id: String
    val identifier: String
    val title: String
    val columnsOrder: List<String>
    val rowOrder: List<String>
    override val value: MutableList<Row>
    val tableLogic: TableLogic?
}
