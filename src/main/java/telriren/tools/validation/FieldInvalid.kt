package telriren.tools.validation

import telriren.Field

/**
 * Invalid result of validating a [field], with the validation [messages].
 */
data class FieldInvalid(
    override val field: Field,
    override val messages: List<String>
) : FieldValidity, Invalid
