package telriren.collection

import telriren.Field
import telriren.table.Row

/**
 * A collection field: "schema" (schemas keyed by id) and "value" (the root rows with their
 * "children").
 */
interface CollectionField : Field, CollectionComponent {
    override val identifier: String
    override var required: Boolean
    override val value: MutableList<Row>
}
