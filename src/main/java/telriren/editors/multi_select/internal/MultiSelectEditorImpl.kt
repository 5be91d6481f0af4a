/*
 * Edits the ids of the chosen options, stored in the component. Raw and formula values are turned
 * into ids by matching each entry against this editor's options. The resulting list is written
 * when it differs from the current one.
 */
package telriren.editors.multi_select.internal

import telriren.Document
import telriren.collections.PageCollection
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractValueEditorImpl
import telriren.editors.document.helper.asOptions
import telriren.editors.dropdown.internal.idOf
import telriren.editors.multi_select.MultiSelectEditor
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.multi_select.MultiSelectComponent
import telriren.tools.validation.ComponentValidity
import telriren.utils.Option
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Edits the chosen options' ids; a formula result or untyped value keeps the entries that name
 * one of the options by id or value.
 */
internal class MultiSelectEditorImpl(
    component: MultiSelectComponent,
    override val options: List<Option>,
    document: Document,
    pages: PageCollection? = null,
    onChange: ((ChangeEvent) -> Unit)?,
    onFieldValidated: (ComponentValidity) -> Unit,
    identifier: String,
    fieldId: String = component.id,
    dispatcher: EventDispatcher? = null,
    dependents: () -> List<ComponentEditor?>,
    resolver: ResolutionResource,
    library: Library? = null,
) : AbstractValueEditorImpl<MultiSelectComponent, List<String>>(
    component, document, pages, onChange, onFieldValidated, identifier, fieldId, dispatcher, dependents, resolver, library
), MultiSelectEditor {

    override var data: List<String>
        get() = component.value
        set(value) { component.value = value }

    /**
     * Entries naming no option are dropped: an entry naming option a followed by one naming
     * nothing gives [a]. When none match, the result is an empty list rather than null, so take
     * writes it and clears the selection unless it is already empty. Two entries naming the same
     * option keep the id twice.
     */
    override fun convert(raw: Any?): List<String>? = raw.asOptions()?.mapNotNull { options.idOf(it) }

    init {
        // A differing formula selection is written here, reaching dependents and onChange.
        applyFormula()
    }
}
