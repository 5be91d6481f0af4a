package telriren

import kotlinx.serialization.json.JsonObject

/**
 * A form document: its files, fields and formulas over the document's own map, so edits made
 * through the model show in [toMap] and in the JSON.
 */
interface Document : Mappable {
    var id: String
    var identifier: String
    var name: String
    var stage: Stage?
    val files: List<File>
    val fields: MutableList<Field>
    val formulas: MutableList<FormularDefinition>

    operator fun set(key: String, value: Any?)

    operator fun <R> get(key: String): R

    override fun toMap(): MutableMap<String, Any?>

    fun toJsonObject(): JsonObject

    fun toJsonString(): String
}
