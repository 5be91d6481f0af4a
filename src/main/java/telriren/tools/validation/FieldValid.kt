package telriren.tools.validation

import telriren.Field

/**
 * Valid result of validating a [field].
 * @param field Field which was validated.
 * @param messages  Validation Messages 
 */
data class FieldValid(
    override val field: Field,
    override val messages: List<String>
) : FieldValidity, Valid
