package telriren.editors.table

/**
 * Whether a row or table shows, and why it is hidden.
 */
sealed class RowVisibility {
    val isVisible: Boolean get() = this is Visible
    val isHidden: Boolean get() = this is Hidden

    /** The reason it is hidden; null when visible. */
    fun reason(): HiddenReason? = (this as? Hidden)?.reason

    data object Visible : RowVisibility()

    data class Hidden(val reason: HiddenReason) : RowVisibility()
}
