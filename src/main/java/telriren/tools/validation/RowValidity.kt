/*
 * Defines a row result holding its id, schema id, status and cell results, and renders it as a
 * map, JsonObject or JSON string.
 */
package telriren.tools.validation

import telriren.Mappable
import telriren.utils.toJsonObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Row Validity
 */
sealed interface RowValidity : Validity, Mappable {
    val rowId: String
    val schemaId: String
    val cellsValidity: List<CellValidity>
    val status: ValidationStatus
    fun toJsonObject(): JsonObject = toMap().toJsonObject()
    fun toJsonString(): String = Json.encodeToString<JsonObject>(toJsonObject())
    override fun toMap(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            put("status", status.lowercase)
            put("rowId", rowId)
            put("schemaId", schemaId)
            // Nests each cell's own map under the plural key cellsValidities, so a row's output
            // embeds its cells in list order.
            put("cellsValidities", cellsValidity.map { it.toMap() })
        }
    }
}
