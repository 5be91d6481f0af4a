package telriren.collection

import telriren.components.Component
import telriren.table.Row
import telriren.value.ListValue

/**
 * A collection: nested tables by [schema]; [value] holds the root table's rows.
 */
interface CollectionComponent : Component, ListValue {
    val identifier: String
    val schema: CollectionSchema
    var required: Boolean
    override val value: MutableList<Row>
}
