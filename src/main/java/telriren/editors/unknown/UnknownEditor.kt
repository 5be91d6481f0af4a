/*
 * Holds a field or cell of an unrecognised type so the document can still work around it: the
 * value is read once from the component as it stands and is not changed here. Validity is fixed at
 * true, and hiding only updates the base hidden flag and the visibility in the state.
 */
package telriren.editors.unknown

import cinematic.MutableLive
import cinematic.mutableLiveOf
import telriren.Document
import telriren.Field
import telriren.collections.PageCollection
import telriren.components.Component
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractComponentEditor
import telriren.editors.components.internal.ValueEditorStateImpl
import telriren.editors.components.internal.visibilityOf
import telriren.editors.table.HiddenReason
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.table.Cell
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * The editor of a field or cell of a type this library does not know: it holds the value as it
 * is and is always valid.
 */
internal class UnknownEditor(
    component: Component,
    document: Document,
    pages: PageCollection? = null,
    onChange: ((ChangeEvent) -> Unit)? = null,
    identifier: String,
    fieldId: String = component.id,
    dispatcher: EventDispatcher? = null,
    dependents: () -> List<ComponentEditor?>,
    resolver: ResolutionResource,
    library: Library? = null,
) : AbstractComponentEditor(
    document = document,
    pages = pages,
    component = component,
    onChange = onChange,
    identifier = identifier,
    fieldId = fieldId,
    dispatcher = dispatcher,
    dependents = dependents,
    resolver = resolver,
    library = library,
) {
    override val state: MutableLive<ValueEditorStateImpl<Any?>> by lazy {
        // A Field's value is preferred, then a Cell's; any other component yields null.
        val value = (component as? Field)?.value ?: (component as? Cell)?.value
        mutableLiveOf(ValueEditorStateImpl(value, validate(), visibilityOf(hidden)))
    }

    override fun isValid(): Boolean = true

    override fun setHiddenTo(value: Boolean, reason: HiddenReason, liveUpdate: Boolean) {
        // Both the base hidden flag and the state's visibility take the same value, so they stay
        // in step.
        setHidden(value)
        state.value = state.value.copy(visibility = visibilityOf(value))
    }
}
