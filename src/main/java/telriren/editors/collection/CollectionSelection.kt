package telriren.editors.collection

/**
 * Tracks the currently selected collection entry/table context.
 */
data class CollectionSelection(
    val entryIndex: Int,
    val entryTableId: String,
    val entryId: String
)
