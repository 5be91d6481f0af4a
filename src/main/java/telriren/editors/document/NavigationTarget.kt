package telriren.editors.document

/**
 * Unlike GotoConfig and GotoRowTarget, focus defaults to true here.
 */
internal data class NavigationTarget(
    val scrollIndex: Int,
    val animate: Boolean = true,
    val focus: Boolean = true,
)
