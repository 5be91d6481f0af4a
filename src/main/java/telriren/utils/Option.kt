package telriren.utils

import telriren.IdentityGenerator
import telriren.Mappable
import telriren.internal.AbstractMappable

/**
 * An option of a dropdown or multi-select: its id and value over its own map.
 */
interface Option : Mappable {
    val id: String
    val value: String?
}

private class OptionImpl(wrapped: MutableMap<String, Any?>) : AbstractMappable(wrapped), Option {
    override val id: String get() = toMap()["_id"] as? String ?: ""
    override val value: String? get() = toMap()["value"] as? String
}

/** Builds an option with a new id unless one is given. */
fun Option(
    id: String = IdentityGenerator.default.generate(),
    value: String,
    label: String = value,
): Option = OptionImpl(linkedMapOf("_id" to id, "value" to value, "label" to label))

/** Reads an option over this map. */
fun MutableMap<String, Any?>.toOption(): Option = OptionImpl(this)
