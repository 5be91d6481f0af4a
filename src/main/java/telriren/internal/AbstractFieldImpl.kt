/*
 * Gives every field its shared members as reads of the wrapped field map, and TypedFieldImpl adds
 * a value whose conversion comes from a ValueType. Each getter reads the map again on every call,
 * so direct edits to the map show at once, and both required and value write back into the same
 * map.
 */
package telriren.internal

import telriren.Field
import telriren.FormularApplication
import telriren.Type
import telriren.conditions.field.FieldLogic
import telriren.conditions.field.internal.FieldLogicImpl

/**
 * The members every field reads from its map; each type adds its own [value].
 */
abstract class AbstractFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), Field {
    override val id: String get() = string("_id")
    override val identifier: String get() = string("identifier")
    /**
     * A missing or non-string "type" reaches Type.of as null.
     */
    override val type: Type get() = Type.of(toMap()["type"] as? String)
    override val title: String get() = string("title")
    override val hidden: Boolean get() = boolean("hidden")
    override var required: Boolean
        get() = boolean("required")
        set(value) { toMap()["required"] = value }

    /**
     * A new FieldLogicImpl is built over the same logic map on each read, and a "logic" entry that
     * is not a map gives null.
     */
    @Suppress("UNCHECKED_CAST")
    override val logic: FieldLogic? get() = (toMap()["logic"] as? MutableMap<String, Any?>)?.let(::FieldLogicImpl)

    /**
     * Each read builds a new list view, so the instances differ between calls.
     */
    override val formulas: List<FormularApplication> get() = mappedList("formulas", ::FormularApplicationImpl)
}

/**
 * A field whose "value" is read and written as its type says.
 */
abstract class TypedFieldImpl<V> internal constructor(
    wrapped: MutableMap<String, Any?>,
    private val valueType: ValueType<V>,
) : AbstractFieldImpl(wrapped) {
    override var value: V
        get() = valueType.read(toMap(), "value")
        set(value) { valueType.write(toMap(), "value", value) }
}
