package telriren.internal

import telriren.utils.Attachment
import telriren.utils.Option
import telriren.utils.toAttachment
import telriren.utils.toOption

// Typed reads of a value kept under a key: a field's "value", or a cell under its column id.

internal fun MutableMap<String, Any?>.stringAt(key: String): String? = this[key] as? String

internal fun MutableMap<String, Any?>.doubleAt(key: String): Double? = when (val v = this[key]) {
    is Number -> v.toDouble()
    is String -> v.toDoubleOrNull()
    else -> null
}

internal fun MutableMap<String, Any?>.longAt(key: String): Long? = (this[key] as? Number)?.toLong()

internal fun MutableMap<String, Any?>.stringsAt(key: String): List<String> =
    (this[key] as? List<*>)?.filterIsInstance<String>() ?: emptyList()

@Suppress("UNCHECKED_CAST")
internal fun MutableMap<String, Any?>.attachmentsAt(key: String): List<Attachment> =
    (this[key] as? List<*>)?.mapNotNull { (it as? MutableMap<String, Any?>)?.toAttachment() } ?: emptyList()

internal fun MutableMap<String, Any?>.setAttachments(key: String, value: List<Attachment>) {
    this[key] = value.mapTo(ArrayList()) { it.toMap() }
}

@Suppress("UNCHECKED_CAST")
internal fun MutableMap<String, Any?>.optionsAt(key: String): List<Option> =
    (this[key] as? List<*>)?.mapNotNull { (it as? MutableMap<String, Any?>)?.toOption() } ?: emptyList()
