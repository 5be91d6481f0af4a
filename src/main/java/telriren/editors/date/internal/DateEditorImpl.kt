/*
 * Edits a date held as a Long in the component, with a time zone kept beside it that only change
 * reads when building the event. The two-argument value switches the zone and then runs the
 * ordinary write. A formula result is taken in init through the shared take path.
 */
package telriren.editors.date.internal

import kotlinx.datetime.TimeZone
import telriren.Document
import telriren.collections.PageCollection
import telriren.date.DateComponent
import telriren.editors.components.ComponentEditor
import telriren.editors.components.internal.AbstractValueEditorImpl
import telriren.editors.date.DateEditor
import telriren.editors.utils.localTimeZone
import telriren.events.ChangeEvent
import telriren.events.EventDispatcher
import telriren.tools.validation.ComponentValidity
import wisdom.ResolutionResource
import wisdom.ast.Library

/**
 * Edits a date; a formula result or untyped value is taken when it is a number.
 */
internal class DateEditorImpl(
    component: DateComponent,
    override val format: String?,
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
) : AbstractValueEditorImpl<DateComponent, Long?>(
    component, document, pages, onChange, onFieldValidated, identifier, fieldId, dispatcher, dependents, resolver, library
), DateEditor {

    /**
     * Stays as set until the next two-argument value; the one-argument value keeps the last zone.
     */
    override var timeZone: TimeZone = localTimeZone
        private set

    override var data: Long?
        get() = component.value
        set(value) { component.value = value }

    /**
     * A Double 1.5 becomes 1. Text such as "12" is not a Number, so it gives null and is ignored.
     */
    override fun convert(raw: Any?): Long? = (raw as? Number)?.toLong()

    override fun change(value: Long?): Any? = mapOf("value" to value, "tz" to timeZone.id)

    override fun value(value: Long?, timeZone: TimeZone) {
        // Set before the write so that the event built by change carries the new zone.
        this.timeZone = timeZone
        value(value)
    }

    init {
        // Placed after timeZone's initializer, since change reads it if the formula writes a
        // value.
        applyFormula()
    }
}
