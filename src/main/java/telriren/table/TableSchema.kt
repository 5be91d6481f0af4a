package telriren.table

import telriren.Mappable

/**
 * The shape of a table: its columns and, in a collection, the ids of its child schemas.
 */
interface TableSchema : Mappable {
    val id: String
    val hidden: Boolean
    var required: Boolean
    val columns: List<Column>
    val children: List<String>
}
