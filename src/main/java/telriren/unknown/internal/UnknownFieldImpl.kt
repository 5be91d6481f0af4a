package telriren.unknown.internal

import telriren.internal.AbstractFieldImpl

/**
 * A field of a type this library does not know; its value is kept as it is.
 */
class UnknownFieldImpl(wrapped: MutableMap<String, Any?>) : AbstractFieldImpl(wrapped) {
    override val value: Any? get() = toMap()["value"]
}
