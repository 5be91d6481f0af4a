/*
 * Keeps a text component and its live state in step. Each write, direct through value or converted
 * through take, stores the text in the component. It then refreshes the state's text and validity,
 * reruns the component's own logic and lets the dependents recompute, and sends the change event
 * last. Init runs the formula once the same way.
 */
package telriren.editors.components.internal

import cinematic.MutableLive
import cinematic.internal.DEFAULT_HISTORY_CAPACITY
import cinematic.internal.MutableLiveImpl
import telriren.Document
import telriren.collections.PageCollection
import telriren.components.StringComponent
import telriren.editors.components.AbstractCompStringEditor
import telriren.editors.components.ComponentEditor
import telriren.editors.table.HiddenReason
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.tools.validation.ComponentValidity
import telriren.tools.visibility.Visibility
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * The editor of a text-valued component. A value set through it is written into the component,
 * then the state, the component's own logic, its dependents and onChange follow.
 */
internal abstract class AbstractCompStringEditorImpl<T : StringComponent>(
    override val component: T,
    dependents: () -> List<ComponentEditor?>,
    resolver: ResolutionResource,
    library: Library?,
    document: Document,
    pages: PageCollection?,
    onChange: ((ChangeEvent) -> Unit)?,
    onValidate: (ComponentValidity) -> Unit,
    identifier: String,
    fieldId: String,
    dispatcher: EventDispatcher?,
) : AbstractComponentEditor(
    document = document,
    pages = pages,
    component = component,
    onValidate = onValidate,
    onChange = onChange,
    identifier = identifier,
    fieldId = fieldId,
    dispatcher = dispatcher,
    dependents = dependents,
    resolver = resolver,
    library = library,
), AbstractCompStringEditor {

    /**
     * The state is built on first read, so it holds the component's text and hidden flag as they
     * are at that moment. When init's formula sets a text, the state is first built inside value
     * and already sees the new text.
     */
    override val state: MutableLive<CompStringEditorStateImpl> by lazy {
        MutableLiveImpl(
            CompStringEditorStateImpl(component.value, validate(), visibilityOf(hidden)),
            DEFAULT_HISTORY_CAPACITY,
        )
    }

    init {
        // A formula result that differs from the stored text goes through value, so it reaches
        // dependents and onChange during construction.
        applyFormula()
    }

    override fun applyFormula() {
        take(formulaResult())
    }

    /** Sets [raw] as text; null, or the text it holds already, is ignored. */
    fun take(raw: Any?) {
        // A formula result of 5 is taken as "5". An equal text makes no write and no event, and
        // null cannot clear the text.
        raw?.toString()?.takeIf { it != component.value }?.let { value(it) }
    }

    override fun value(value: String?) {
        // The text is written before revalidating, because validate reads it from the component.
        component.value = value
        state.value = state.value.copy(data = value, validity = revalidate())
        resolveConditions()
        updateDependentsValues()
        notifyChange(value)
    }

    override fun setHiddenTo(value: Boolean, reason: HiddenReason, liveUpdate: Boolean) {
        setHidden(value)
        state.value = state.value.copy(visibility = visibilityOf(value))
    }
}

/** Hidden or visible by the flag. */
internal fun visibilityOf(hidden: Boolean): Visibility = if (hidden) Visibility.Hidden else Visibility.Visible
