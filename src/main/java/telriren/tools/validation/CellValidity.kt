/*
 * Defines a cell result as a column id and status, serialized by way of toMap into a JsonObject
 * and then a JSON string.
 */
package telriren.tools.validation

import telriren.Mappable
import telriren.utils.toJsonObject
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject

/**
 * Cell Validity
 * @property columnId column id associate with the validity
 */
sealed interface CellValidity : Validity, Mappable {
    val columnId: String
    val status: ValidationStatus
    fun toJsonObject(): JsonObject = toMap().toJsonObject()
    fun toJsonString(): String = Json.encodeToString<JsonObject>(toJsonObject())
    override fun toMap(): Map<String, Any> {
        return mutableMapOf<String, Any>().apply {
            // Uses the lowercase text, giving "valid" or "invalid" rather than enum names.
            put("status", status.lowercase)
            put("columnId", columnId)
        }
    }
}
