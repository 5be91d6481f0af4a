package telriren.table

import telriren.Field

/**
 * A table field: "tableColumns", "tableColumnOrder", "value" (rows) and "rowOrder".
 */
interface TableField : Field, TableComponent {
    override val id: String
    override val title: String
    override val hidden: Boolean
    override var required: Boolean
    override val value: MutableList<Row>
}
