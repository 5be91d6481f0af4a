package telriren.tools.validation

/**
 * The validity of a document's fields.
 */
sealed interface FieldsValidity : Validity

/** Every validated field is valid. */
data class FieldsValid(val valid: List<Validity>) : FieldsValidity, Valid

/** At least one validated field is invalid. */
data class FieldsInvalid(
    val all: List<ComponentValidity>,
    val invalid: List<ComponentInvalid>,
    val valid: List<Validity>,
) : FieldsValidity, Invalid {
    companion object {
        /** Invalid with nothing validated, as for a document that fails its schema check. */
        fun empty(): FieldsInvalid = FieldsInvalid(emptyList(), emptyList(), emptyList())
    }
}
