package telriren.editors.document

/**
 * Behavior options for go-to-field and go-to-cell navigation.
 */
class GotoConfig(
    /** Open the nested row form for row targets when supported. */
    val open: Boolean = false,
    /** Animate the scroll when navigating to the target. */
    val animate: Boolean = true,
    /** When targeting fields/tables, transfer keyboard focus/selection when supported. */
    val focus: Boolean = false,
) {
    /**
     * Default uses every constructor default: no row form is opened, the scroll is animated and
     * focus is not transferred.
     */
    companion object {
        val Default = GotoConfig()
    }
}
