/*
 * Records a column's cell as passing, status fixed to VALID.
 */
package telriren.tools.validation

// Valid implementations
internal data class CellValid(override val columnId: String) : CellValidity, Valid {
    override val status: ValidationStatus = ValidationStatus.VALID
}
