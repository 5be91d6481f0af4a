package telriren.table

import telriren.Mappable
import telriren.value.ListValue

/**
 * A row of a table or collection: "_id", "cells", "children" and "tz".
 */
interface Row : Mappable {
    val id: String
    val cells: Cells
    var timeZone: String?
    val children: RowChildren

    override fun toMap(): MutableMap<String, Any?>
}

/**
 * The nested tables of a collection row, keyed by child schema id.
 */
interface RowChildren {
    fun find(schemaId: String): NestedRows?
}

/**
 * The rows of one nested table under a collection row.
 */
interface NestedRows : ListValue {
    override val value: MutableList<Row>
}
