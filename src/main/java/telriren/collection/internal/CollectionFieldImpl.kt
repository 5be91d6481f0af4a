/*
 * Presents a collection field's map. Its "schema" map becomes a CollectionSchema with one table
 * schema per entry, and its "value" list becomes rows whose columns come from the root schema.
 * Each row also receives schema::table, so it can look up a table schema by id.
 */
package telriren.collection.internal

import telriren.collection.CollectionField
import telriren.collection.CollectionSchema
import telriren.internal.AbstractFieldImpl
import telriren.internal.AbstractMappable
import telriren.table.Column
import telriren.table.Row
import telriren.table.TableSchema
import telriren.table.internal.columnOf
import telriren.table.internal.RowImpl

/**
 * A collection field over its map.
 */
class CollectionFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped), CollectionField {
    override val schema: CollectionSchema by lazy { CollectionSchemaImpl(mapAt("schema")) }

    override val value: MutableList<Row> by lazy {
        // With no root schema, the rows get an empty column list.
        mappedList("value") { RowImpl(it, schema.root()?.columns ?: emptyList(), schema::table) }
    }
}

private class CollectionSchemaImpl(private val schemas: MutableMap<String, Any?>) : CollectionSchema {
    @Suppress("UNCHECKED_CAST")
    private val tables: List<TableSchema> by lazy {
        schemas.map { (id, map) -> TableSchemaImpl(id, map as MutableMap<String, Any?>) }
    }

    override fun root(): TableSchema? {
        val childIds = tables.flatMap { it.children }.toSet()
        // The root is the first table whose id no schema lists as a child. For example, A with
        // children [B], plus B, gives A. The result is null when there are no tables or every
        // table is a child.
        return tables.firstOrNull { it.id !in childIds }
    }

    override fun all(): List<TableSchema> = tables

    override fun table(id: String): TableSchema? = tables.find { it.id == id }
}

/**
 * One schema of a collection over its map: "tableColumns", "children", "hidden", "required".
 */
private class TableSchemaImpl(
    override val id: String,
    wrapped: MutableMap<String, Any?>,
) : AbstractMappable(wrapped), TableSchema {
    override val hidden: Boolean get() = boolean("hidden")
    override var required: Boolean
        get() = boolean("required")
        set(value) { toMap()["required"] = value }
    override val columns: List<Column> by lazy { mappedList("tableColumns", ::columnOf) }
    /**
     * Read from the map on each access, unlike the lazily kept columns.
     */
    override val children: List<String> get() = readList("children")
}
