/*
 * Records a failed row: its id, schema id and cell results, status INVALID.
 */
package telriren.tools.validation

internal data class RowInvalid(
    override val rowId: String,
    override val cellsValidity: List<CellValidity>,
    override val schemaId: String
) : RowValidity, Invalid {
    override val status: ValidationStatus = ValidationStatus.INVALID
}
