package telriren.editors.document.helper

import telriren.IdentityGenerator
import telriren.utils.Attachment
import telriren.utils.Option
import telriren.utils.toAttachment
import telriren.utils.toOption

/** Best-effort coercion of a list-ish [Any] into a List<Attachment>. */
internal fun Any?.asAttachments(): List<Attachment>? {
    return when (this) {
        null -> null
        is List<*> -> map { it.asAttachment() }.filterNotNull().takeIf {
            // Keeps the result when at least one element converted or the input was empty; a
            // non-empty list where nothing converted gives null.
            it.isNotEmpty() || size == 0
        }
        is String -> this.asAttachment()?.let { listOf(it) }
        else -> if (this is Attachment) listOf(this) else null
    }
}

/** Best-effort coercion of a single [Any] into an [Attachment]. */
internal fun Any?.asAttachment(): Attachment? {
    return when (this) {
        null -> null
        is String -> Attachment(id = IdentityGenerator.default.generate(), url = this)
        is Attachment -> this
        is Map<*, *> -> (this as? MutableMap<String, Any?>)?.toAttachment()
        else -> null
    }
}

/** Best-effort coercion of a list-ish [Any] into a List<Option>. */
internal fun Any?.asOptions(): List<Option>? {
    return when (this) {
        null -> null
        is List<*> -> map { it.asOption() }.filterNotNull().takeIf {
            it.isNotEmpty() || size == 0
        }
        is String -> this.asOption()?.let { listOf(it) }
        else -> if (this is Option) listOf(this) else null
    }
}

/** Best-effort coercion of a single [Any] into an [Option]. */
internal fun Any?.asOption(): Option? {
    return when (this) {
        null -> null
        is String -> Option(value = this, label = this)
        is Option -> this
        is Map<*, *> -> (this as? MutableMap<String, Any?>)?.toOption()
        else -> null
    }
}
