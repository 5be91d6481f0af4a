package telriren.editors.components

import cinematic.Live
import telriren.components.Component
import telriren.editors.table.HiddenReason
import telriren.tools.validation.ComponentValidity
import telriren.tools.validation.ComponentValidityState

/**
 * The editor of one field or cell.
 */
interface ComponentEditor {
    val id: String

    /** The field's identifier; for a cell, the owning table's. */
    val identifier: String

    val component: Component

    val state: Live<ComponentValidityState>

    fun validate(): ComponentValidity

    /** Applies the component's own logic to its hidden state. */
    fun resolveConditions()

    fun setHiddenTo(value: Boolean, reason: HiddenReason, liveUpdate: Boolean)

    /** Recomputes the formulas and conditions of the editors that depend on this one. */
    fun updateDependentsValues()

    /** Runs [block] on this editor. */
    fun <R> eval(block: ComponentEditor.() -> R): R = block()
}
