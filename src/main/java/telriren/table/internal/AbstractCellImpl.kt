package telriren.table.internal

import telriren.Type
import telriren.internal.ValueType
import telriren.table.Cell
import telriren.table.Column

/**
 * A cell kept in its row's cells map under the column id; the cell's id is the column's.
 */
internal abstract class AbstractCellImpl(
    override val column: Column,
    protected val values: MutableMap<String, Any?>,
) : Cell {
    override val id: String get() = column.id
    override val type: Type get() = column.type
}

/** A cell of a column of a type that has no typed cell. */
internal class UnknownCellImpl(column: Column, values: MutableMap<String, Any?>) : AbstractCellImpl(column, values) {
    override val value: Any? get() = values[column.id]
}

/** A cell whose value is read and written as its column's type says. */
internal abstract class TypedCellImpl<V>(
    column: Column,
    values: MutableMap<String, Any?>,
    private val valueType: ValueType<V>,
) : AbstractCellImpl(column, values) {
    override var value: V
        get() = valueType.read(values, column.id)
        set(value) { valueType.write(values, column.id, value) }
}
