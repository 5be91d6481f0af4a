package telriren

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.jsonObject
import telriren.internal.DocumentImpl
import telriren.utils.toMap

/** Reads a document from its JSON text. */
fun parseDocument(json: String): Document = DocumentImpl(Json.parseToJsonElement(json).jsonObject.toMap())
