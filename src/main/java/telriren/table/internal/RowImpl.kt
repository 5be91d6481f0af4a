package telriren.table.internal

import telriren.internal.AbstractMappable
import telriren.internal.MappedList
import telriren.table.Cells
import telriren.table.Column
import telriren.table.NestedRows
import telriren.table.Row
import telriren.table.RowChildren
import telriren.table.TableSchema

/**
 * A row over its map. [schemaOf] finds a collection's child schemas; a table row has none.
 */
internal class RowImpl(
    wrapped: MutableMap<String, Any?>,
    columns: List<Column>,
    private val schemaOf: (String) -> TableSchema? = { null },
) : AbstractMappable(wrapped), Row {
    override val id: String get() = string("_id")

    override val cells: Cells by lazy { CellsImpl(columns, mapAt("cells")) }

    override var timeZone: String?
        get() = toMap()["tz"] as? String
        set(value) { toMap()["tz"] = value }

    override val children: RowChildren by lazy {
        val nested = mutableMapOf<String, NestedRows>()
        object : RowChildren {
            override fun find(schemaId: String): NestedRows? {
                val schema = schemaOf(schemaId) ?: return null
                return nested.getOrPut(schemaId) { NestedRowsValue(schemaId, schema) }
            }
        }
    }

    /**
     * The rows of one nested table, under "children" / schema id / "value"; a missing entry is
     * put there on the first edit.
     */
    private inner class NestedRowsValue(schemaId: String, schema: TableSchema) : NestedRows {
        @Suppress("UNCHECKED_CAST")
        override val value: MutableList<Row> by lazy {
            val holder = (toMap()["children"] as? Map<*, *>)?.get(schemaId) as? Map<String, Any?>
            val rows = holder?.get("value")
            val raw = rows as? MutableList<Any?> ?: ArrayList((rows as? List<Any?>).orEmpty())
            MappedList(raw, { RowImpl(it, schema.columns, schemaOf) }) {
                mapAt("children")[schemaId] = LinkedHashMap(holder.orEmpty()).apply { put("value", raw) }
            }
        }
    }
}
