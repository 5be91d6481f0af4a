/*
 * Edits a nullable Double stored in the component. Formula and raw values are converted, then
 * written through the shared take path only when they parse and differ from the stored number.
 */
package telriren.editors.number.internal

import telriren.Document
import telriren.collections.PageCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractValueEditorImpl
import telriren.editors.number.NumberEditor
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.number.NumberComponent
import telriren.tools.validation.ComponentValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Edits a number; a formula result or untyped value is taken as a number or numeric text.
 */
internal class NumberEditorImpl(
    component: NumberComponent,
    dependents: () -> List<ComponentEditor?>,
    resolver: ResolutionResource,
    library: Library?,
    document: Document,
    pages: PageCollection? = null,
    onChange: ((ChangeEvent) -> Unit)?,
    onFieldValidated: (ComponentValidity) -> Unit,
    identifier: String,
    fieldId: String = component.id,
    dispatcher: EventDispatcher? = null,
) : AbstractValueEditorImpl<NumberComponent, Double?>(
    component, document, pages, onChange, onFieldValidated, identifier, fieldId, dispatcher, dependents, resolver, library
), NumberEditor {

    override var data: Double?
        get() = component.value
        set(value) { component.value = value }

    /**
     * Int 4 becomes 4.0 and equals a stored 4.0, so nothing is written. "3.5" becomes 3.5. "abc",
     * a Boolean or null give null and are skipped, so a formula cannot clear the number.
     */
    override fun convert(raw: Any?): Double? = when (raw) {
        is Number -> raw.toDouble()
        is String -> raw.toDoubleOrNull()
        else -> null
    }

    init {
        applyFormula()
    }
}
