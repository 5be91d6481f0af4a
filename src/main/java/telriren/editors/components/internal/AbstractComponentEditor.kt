package telriren.editors.components.internal

import telriren.Document
import telriren.Field
import telriren.Page
import telriren.collections.PageCollection
import telriren.components.Component
import telriren.editors.components.ComponentEditor
import telriren.editors.event.EventTrigger
import telriren.editors.table.HiddenReason
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.table.Cell
import telriren.tools.validation.ComponentInvalid
import telriren.tools.validation.ComponentValid
import telriren.tools.validation.ComponentValidity
import telriren.value.ListValue
import telriren.value.SingleValue
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * The base of every editor: its page, hidden flag, validation, own logic, formula and change
 * events. Nothing virtual runs during construction; each editor starts up in its own init.
 */
internal abstract class AbstractComponentEditor(
    document: Document,
    private val pages: PageCollection?,
    component: Component,
    private val onValidate: (ComponentValidity) -> Unit = {},
    onChange: ((ChangeEvent) -> Unit)?,
    override val identifier: String,
    fieldId: String = component.id,
    dispatcher: EventDispatcher? = null,
    private val dependents: () -> List<ComponentEditor?>,
    private val resolver: ResolutionResource,
    private val library: Library? = null,
) : EventTrigger<Component>(document, component, fieldId, identifier, onChange), ComponentEditor {

    override val component: Component = component

    override val id: String get() = component.id

    /** The hidden flag at construction, which logic falls back to; read from the parameter, as overrides of [component] are unset yet. */
    private val initialHidden: Boolean = (component as? Field)?.hidden ?: false

    /** The hidden flag, written to the field's map too, so the document shows it. */
    var hidden: Boolean = initialHidden
        set(value) {
            field = value
            (component as? Field)?.toMap()?.set("hidden", value)
        }

    /** The page that holds the field: in the layout's pages, else in the document, else the first. */
    val page: Page
        get() {
            val holds = { p: Page -> p.positions.any { it.field == fieldId } }
            val documentPages = document.files.flatMap { it.pages }
            return pages?.pages?.find(holds) ?: documentPages.find(holds) ?: documentPages.first()
        }

    /** Sets the hidden flag. */
    @JvmName("setHiddenFlag")
    fun setHidden(value: Boolean) {
        hidden = value
    }

    override fun setHiddenTo(value: Boolean, reason: HiddenReason, liveUpdate: Boolean) {
        setHidden(value)
    }

    /** Whether the component holds a value. */
    open fun isValid(): Boolean = when (val c = component) {
        is ListValue -> c.value.isNotEmpty()
        is SingleValue -> c.value.let { it != null && (it !is String || it.isNotBlank()) }
        else -> true
    }

    /** A required component with no value is invalid; every other one is valid. */
    override fun validate(): ComponentValidity {
        val c = component
        val (required, title) = when (c) {
            is Field -> c.required to c.title
            is Cell -> c.column.required to c.column.title
            else -> false to c.id
        }
        return if (required && !isValid()) {
            ComponentInvalid(c, page.id, listOf("Component $title is required"))
        } else {
            ComponentValid.empty(c, page.id)
        }
    }

    /** Validates and reports the result to the validate callback. */
    protected fun revalidate(): ComponentValidity = validate().also(onValidate)

    override fun resolveConditions() {
        val logic = (component as? Field)?.logic ?: return
        val hidden = FieldConditionEvaluator { id -> document.fields.find { it.id == id } }
            .evaluateConditions(logic, currentHidden = hidden, initialHidden = initialHidden)
        setHiddenTo(hidden, HiddenReason.CONDITIONAL_LOGIC, liveUpdate = true)
    }

    /** The result of the component's formula, or null when it has none or no library. */
    protected fun formulaResult(): Any? {
        val formulas = (component as? Field)?.formulas ?: return null
        return if (formulas.isEmpty()) null else library?.call(component.id, resolver)
    }

    /** Takes the formula's result as the value; editors with formulas override it. */
    protected open fun applyFormula() {}

    override fun updateDependentsValues() {
        dependents().filterNotNull().forEach { dependent ->
            (dependent as? AbstractComponentEditor)?.applyFormula()
            dependent.resolveConditions()
        }
    }
}
