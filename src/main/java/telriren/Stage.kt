package telriren

/**
 * The stage of a document, kept under "stage" by name.
 */
enum class Stage {
    draft,
    published,
}
