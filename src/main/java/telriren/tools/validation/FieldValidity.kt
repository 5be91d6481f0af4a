package telriren.tools.validation

import telriren.Field

/**
 * Sealed hierarchy wrapping [messages] generated against a [field]
 * @property field Field which was validated.
 * @property messages  Validation Messages.
 */
sealed interface FieldValidity : Validity {
    val field: Field

    /**
     * Both FieldValid and FieldInvalid carry messages, so valid results may have some.
     */
    val messages: List<String>
}
