package telriren.table

import telriren.Mappable
import telriren.Type
import telriren.conditions.column.ColumnLogic

/**
 * A column of a table or of a collection's table schema.
 */
interface Column : Mappable {
    val id: String
    val type: Type
    val title: String
    val hidden: Boolean
    val required: Boolean
    val logic: ColumnLogic?
}
