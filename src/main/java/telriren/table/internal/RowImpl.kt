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
                return nested.getOrPut(schemaId) {
                    NestedRowsValue(mapAt("children").let { children ->
                        @Suppress("UNCHECKED_CAST")
                        children.getOrPut(schemaId) { LinkedHashMap<String, Any?>() } as MutableMap<String, Any?>
                    }, schema, schemaOf)
                }
            }
        }
    }
}

/**
 * The rows of one nested table, over its {"value": [rows]} map.
 */
private class NestedRowsValue(
    wrapped: MutableMap<String, Any?>,
    schema: TableSchema,
    schemaOf: (String) -> TableSchema?,
) : AbstractMappable(wrapped), NestedRows {
    override val value: MutableList<Row> by lazy { rowsOf(listAt("value"), schema.columns, schemaOf) }
}

/** The rows over a list of row maps, kept in step with it. */
internal fun rowsOf(
    raw: MutableList<Any?>,
    columns: List<Column>,
    schemaOf: (String) -> TableSchema? = { null },
): MutableList<Row> = MappedList(raw) { RowImpl(it, columns, schemaOf) }
