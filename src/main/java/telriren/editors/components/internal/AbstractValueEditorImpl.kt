package telriren.editors.components.internal

import cinematic.MutableLive
import cinematic.mutableLiveOf
import telriren.Document
import telriren.collections.PageCollection
import telriren.components.Component
import telriren.editors.components.ComponentEditor
import telriren.editors.components.ValueEditor
import telriren.editors.table.HiddenReason
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.tools.validation.ComponentValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * The editor of a component holding one typed value. A value set through it is written into the
 * component, then the state, the component's own logic, its dependents and onChange follow.
 * Subclasses take their formula result in their own init, by [applyFormula].
 */
internal abstract class AbstractValueEditorImpl<C : Component, V>(
    override val component: C,
    document: Document,
    pages: PageCollection?,
    onChange: ((ChangeEvent) -> Unit)?,
    onValidate: (ComponentValidity) -> Unit,
    identifier: String,
    fieldId: String,
    dispatcher: EventDispatcher?,
    dependents: () -> List<ComponentEditor?>,
    resolver: ResolutionResource,
    library: Library?,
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
), ValueEditor<V> {

    /** The component's value. */
    protected abstract var data: V

    /** [raw], a formula result or an untyped value, as a value of this editor; null when it does not fit. */
    protected abstract fun convert(raw: Any?): V?

    /** What onChange receives for [value]. */
    protected open fun change(value: V): Any? = value

    override val state: MutableLive<ValueEditorStateImpl<V>> by lazy {
        mutableLiveOf(ValueEditorStateImpl(data, validate(), visibilityOf(hidden)))
    }

    override fun applyFormula() {
        take(formulaResult())
    }

    /** Sets [raw] converted to this editor's type; a value that does not fit, or that it holds already, is ignored. */
    fun take(raw: Any?) {
        convert(raw)?.takeIf { it != data }?.let { value(it) }
    }

    override fun value(value: V) {
        data = value
        state.value = state.value.copy(data = value, validity = revalidate())
        resolveConditions()
        updateDependentsValues()
        notifyChange(change(value))
    }

    override fun setHiddenTo(value: Boolean, reason: HiddenReason, liveUpdate: Boolean) {
        setHidden(value)
        state.value = state.value.copy(visibility = visibilityOf(value))
    }
}
