package telriren

/**
 * A model object backed by a map of the document's JSON.
 */
interface Mappable {
    fun toMap(): Map<String, Any?>
}
