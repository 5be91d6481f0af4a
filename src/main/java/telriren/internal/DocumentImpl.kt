/*
 * Serves the whole document over one map. Scalar properties read and write top-level keys. The
 * file, field and formula lists are built once, on first access, over the lists under their keys.
 * set, get and toJsonObject give raw access to the same map.
 */
package telriren.internal

import telriren.Document
import telriren.Field
import telriren.File
import telriren.FormularDefinition
import telriren.Stage
import telriren.utils.toJsonObject
import telriren.utils.toMutableDeep
import kotlinx.serialization.json.JsonObject

/**
 * The document over a mutable deep copy of [map]; its lists are live views of that copy.
 */
class DocumentImpl(map: Map<String, Any?>) : AbstractMappable(map.toMutableDeep()), Document {
    override var id: String
        get() = string("_id")
        set(value) { toMap()["_id"] = value }

    override var identifier: String
        get() = string("identifier")
        set(value) { toMap()["identifier"] = value }

    override var name: String
        get() = string("name")
        set(value) { toMap()["name"] = value }

    /**
     * Matches the stored value against Stage entry names, so an unknown or missing name reads as
     * null. Setting null stores null under "stage" and leaves the key in the map.
     */
    override var stage: Stage?
        get() = Stage.entries.find { it.name == toMap()["stage"] }
        set(value) { toMap()["stage"] = value?.name }

    /**
     * Lazy, so later reads return the same instances. A list stored later under "files" through
     * set is not seen by this view.
     */
    override val files: List<File> by lazy { mappedList("files", ::FileImpl) }

    override val fields: MutableList<Field> by lazy { mappedList("fields", ::fieldOf) }

    override val formulas: MutableList<FormularDefinition> by lazy { mappedList("formulas", ::FormularDefinitionImpl) }

    override fun set(key: String, value: Any?) {
        toMap()[key] = value
    }

    /**
     * The cast to R is unchecked, so a wrong R fails only where the caller uses the result. A
     * missing key gives null.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <R> get(key: String): R = toMap()[key] as R

    override fun toJsonObject(): JsonObject = toMap().toJsonObject()

    override fun toJsonString(): String = toJsonObject().toString()
}
