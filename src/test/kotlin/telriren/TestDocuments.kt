package telriren

import kotlinx.serialization.json.Json

/** The test document that holds every field type. */
fun documentJson(): String = TestDocuments::class.java.getResource("/document.json")!!.readText()

/** Parses JSON text for comparisons that ignore formatting. */
fun json(text: String) = Json.parseToJsonElement(text)

private object TestDocuments
