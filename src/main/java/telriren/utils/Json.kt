package telriren.utils

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.booleanOrNull
import telriren.Mappable

/** Converts a map, with its nested maps, lists and [Mappable]s, to a [JsonObject]. */
fun Map<String, Any?>.toJsonObject(): JsonObject = JsonObject(mapValues { (_, v) -> v.toJsonElement() })

private fun Any?.toJsonElement(): JsonElement = when (this) {
    null -> JsonNull
    is JsonElement -> this
    is Mappable -> toMap().toJsonObject()
    is Map<*, *> -> JsonObject(entries.associate { (k, v) -> k.toString() to v.toJsonElement() })
    is Iterable<*> -> JsonArray(map { it.toJsonElement() })
    is Array<*> -> JsonArray(map { it.toJsonElement() })
    is Boolean -> JsonPrimitive(this)
    is Number -> JsonPrimitive(this)
    else -> JsonPrimitive(toString())
}

/** Converts a [JsonObject] to mutable maps and lists of plain Kotlin values. */
fun JsonObject.toMap(): MutableMap<String, Any?> = mapValuesTo(LinkedHashMap()) { (_, v) -> v.toValue() }

private fun JsonElement.toValue(): Any? = when (this) {
    is JsonNull -> null
    is JsonObject -> toMap()
    is JsonArray -> mapTo(ArrayList()) { it.toValue() }
    is JsonPrimitive -> when {
        isString -> content
        else -> booleanOrNull ?: content.toIntOrNull() ?: content.toLongOrNull() ?: content.toDouble()
    }
}

/** A deep copy of a map with mutable maps and lists, so the model can edit it in place. */
internal fun Map<String, Any?>.toMutableDeep(): MutableMap<String, Any?> =
    entries.associateTo(LinkedHashMap()) { (k, v) -> k to v.toMutableDeepValue() }

private fun Any?.toMutableDeepValue(): Any? = when (this) {
    is Map<*, *> -> entries.associateTo(LinkedHashMap<String, Any?>()) { (k, v) -> k.toString() to v.toMutableDeepValue() }
    is List<*> -> mapTo(ArrayList()) { it.toMutableDeepValue() }
    else -> this
}
