package telriren.editors.dropdown.internal

import telriren.Document
import telriren.collections.PageCollection
import telriren.dropdown.DropdownComponent
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractValueEditorImpl
import telriren.editors.document.helper.asOption
import telriren.editors.dropdown.DropdownEditor
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.tools.validation.ComponentValidity
import telriren.utils.Option
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Edits the chosen option's id; a formula result or untyped value is taken when it names one of
 * the options by id or value.
 */
internal class DropdownEditorImpl(
    component: DropdownComponent,
    override val options: List<Option>,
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
) : AbstractValueEditorImpl<DropdownComponent, String?>(
    component, document, pages, onChange, onFieldValidated, identifier, fieldId, dispatcher, dependents, resolver, library
), DropdownEditor {

    override var data: String?
        get() = component.value
        set(value) { component.value = value }

    override fun convert(raw: Any?): String? = options.idOf(raw)

    init {
        applyFormula()
    }
}

/** The id of the option that [raw] (an option, its map, id or value) names, or null. */
internal fun List<Option>.idOf(raw: Any?): String? {
    val option = raw.asOption() ?: return null
    return find { it.id == option.id || it.id == option.value || it.value == option.value }?.id
}
