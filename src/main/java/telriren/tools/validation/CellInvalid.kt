/*
 * Records a column's cell as failed, status fixed to INVALID.
 */
package telriren.tools.validation

// Invalid implementations
internal data class CellInvalid(override val columnId: String) : CellValidity, Invalid {
    override val status: ValidationStatus = ValidationStatus.INVALID
}
