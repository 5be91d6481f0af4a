/*
 * Targets a field by index for scrolling, with focus defaulting to true, unlike GotoConfig.
 */
package telriren.editors.document

data class NavigationTarget(
    val scrollToFieldIndex: Int,
    val animate: Boolean = true,
    val focus: Boolean = true,
)
