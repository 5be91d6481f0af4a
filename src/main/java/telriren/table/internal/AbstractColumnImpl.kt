package telriren.table.internal

import telriren.Type
import telriren.conditions.column.ColumnLogic
import telriren.conditions.column.internal.ColumnLogicImpl
import telriren.internal.AbstractMappable
import telriren.internal.ValueType
import telriren.table.Column

/**
 * The members every column reads from its map; each type adds its default value.
 */
internal abstract class AbstractColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), Column {
    override val id: String get() = string("_id")
    override val type: Type get() = Type.of(toMap()["type"] as? String)
    override val title: String get() = string("title")
    override val hidden: Boolean get() = boolean("hidden")
    override val required: Boolean get() = boolean("required")

    @Suppress("UNCHECKED_CAST")
    override val logic: ColumnLogic? get() = (toMap()["logic"] as? MutableMap<String, Any?>)?.let(::ColumnLogicImpl)
}

/** A column of a type that has no typed column. */
internal class UnknownColumnImpl(wrapped: MutableMap<String, Any?>) : AbstractColumnImpl(wrapped)

/** A column whose default "value" is read as its type says. */
internal abstract class TypedColumnImpl<V>(
    wrapped: MutableMap<String, Any?>,
    private val valueType: ValueType<V>,
) : AbstractColumnImpl(wrapped) {
    val value: V get() = valueType.read(toMap(), "value")
}
