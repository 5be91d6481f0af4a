package telriren.internal

import telriren.utils.Attachment
import telriren.utils.Option
import telriren.utils.toAttachment
import telriren.utils.toOption

/**
 * How one type's value is read from and written to a map under a key: a field's "value", a
 * column's default "value", or a cell under its column id in the row's cells map.
 */
internal class ValueType<V>(
    val read: (MutableMap<String, Any?>, String) -> V,
    val write: (MutableMap<String, Any?>, String, V) -> Unit = { map, key, value -> map[key] = value },
)

internal val stringValue = ValueType<String?>({ map, key -> map[key] as? String })

internal val doubleValue = ValueType<Double?>({ map, key ->
    when (val v = map[key]) {
        is Number -> v.toDouble()
        is String -> v.toDoubleOrNull()
        else -> null
    }
})

internal val longValue = ValueType<Long?>({ map, key -> (map[key] as? Number)?.toLong() })

internal val stringsValue = ValueType<List<String>>(
    { map, key -> (map[key] as? List<*>)?.filterIsInstance<String>() ?: emptyList() },
    { map, key, value -> map[key] = value.toMutableList() },
)

@Suppress("UNCHECKED_CAST")
internal val attachmentsValue = ValueType<List<Attachment>>(
    { map, key -> (map[key] as? List<*>)?.mapNotNull { (it as? MutableMap<String, Any?>)?.toAttachment() } ?: emptyList() },
    { map, key, value -> map[key] = value.mapTo(ArrayList()) { it.toMap() } },
)

internal fun MutableMap<String, Any?>.stringAt(key: String): String? = stringValue.read(this, key)

internal fun MutableMap<String, Any?>.doubleAt(key: String): Double? = doubleValue.read(this, key)

@Suppress("UNCHECKED_CAST")
internal fun MutableMap<String, Any?>.optionsAt(key: String): List<Option> =
    (this[key] as? List<*>)?.mapNotNull { (it as? MutableMap<String, Any?>)?.toOption() } ?: emptyList()
