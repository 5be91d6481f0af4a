package telriren.table.internal

import telriren.Type
import telriren.conditions.table.TableLogic
import telriren.conditions.table.internal.TableLogicImpl
import telriren.table.Row
import telriren.table.TableComponent
import telriren.table.TableSchema
import telriren.value.ListValue

/**
 * One table of a collection: a schema with the rows that hold its values. Its id and identifier
 * are the schema id; its row order follows the rows and its column order the columns.
 */
class TableComponentImpl(
    private val rows: ListValue,
    private val schema: TableSchema,
) : TableComponent, TableSchema by schema {
    override val type: Type get() = Type.table
    override val identifier: String get() = schema.id
    override val title: String get() = schema.toMap()["title"] as? String ?: schema.id
    override val columnsOrder: List<String> get() = columns.map { it.id }
    override val rowOrder: List<String> get() = value.map { it.id }

    @Suppress("UNCHECKED_CAST")
    override val value: MutableList<Row> get() = rows.value as MutableList<Row>

    @Suppress("UNCHECKED_CAST")
    override val tableLogic: TableLogic?
        get() = (schema.toMap()["logic"] as? MutableMap<String, Any?>)?.let(::TableLogicImpl)
}
