package telriren.validation

import telriren.Document
import telriren.Error

/**
 * Checks that the model can work with the document: it has an "_id", at least one file, and every
 * file, page, field position, field and formula is an object with an "_id". Null when it can.
 */
fun Document.validateSchema(): Error? {
    val map = toMap()
    if (map["_id"] !is String) return Error("The document has no _id")
    val files = map["files"] as? List<*>
    if (files.isNullOrEmpty()) return Error("The document has no files")
    val pages = files.flatMap { file -> ((file as? Map<*, *>)?.get("pages") as? List<*>).orEmpty() }
    val positions = pages.flatMap { page -> ((page as? Map<*, *>)?.get("fieldPositions") as? List<*>).orEmpty() }
    val parts = mapOf("file" to files, "page" to pages, "field position" to positions) +
        listOf("fields", "formulas").associate { key -> key.dropLast(1) to (map[key] as? List<*>).orEmpty() }
    parts.forEach { (name, list) ->
        if (list.any { (it as? Map<*, *>)?.get("_id") !is String }) return Error("A $name has no _id")
    }
    return null
}
