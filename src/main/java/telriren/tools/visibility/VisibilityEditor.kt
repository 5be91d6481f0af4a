/*
 * Contract that pairs an observable Live visibility state with operations that request visibility
 * changes.
 */
package telriren.tools.visibility

import cinematic.Live

interface VisibilityEditor {
    val state: Live<VisibilityState>
    fun setHidden(value: Boolean)
    fun visibility(value: Visibility)
    fun hide()
    fun show()
}
