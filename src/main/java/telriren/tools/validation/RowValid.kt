/*
 * Records a passing row: its id, schema id and cell results, status VALID.
 */
package telriren.tools.validation

internal data class RowValid(
    override val rowId: String,
    override val cellsValidity: List<CellValidity>,
    override val schemaId: String
) : RowValidity, Valid {
    override val status: ValidationStatus = ValidationStatus.VALID
}
