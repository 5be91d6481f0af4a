package telriren.editors.event

import telriren.Document
import telriren.components.Component
import telriren.events.ChangeEvent
import telriren.events.Target
import telriren.events.builders.ChangeContext
import telriren.events.builders.ChangeLogFactory
import telriren.table.Cell
import telriren.table.Column

/**
 * Turns a change of [component] into a change event for onChange.
 */
open class EventTrigger<T : Component>(
    protected val document: Document,
    private val source: T,
    protected val fieldId: String,
    private val fieldIdentifier: String,
    private val onChange: ((ChangeEvent) -> Unit)?,
) {
    /**
     * Builds the change log of [change] under the target named by [path] and hands the event to
     * onChange. A cell's log carries the cell's id as its field id, which is the cell key a table
     * reports in its row update; the columns of a row update go to the event.
     */
    fun notifyChange(change: Any?, path: String = Target.FieldUpdate.value) {
        @Suppress("UNCHECKED_CAST")
        val columns = (change as? Map<*, *>)?.get("columns") as? List<Column> ?: emptyList()
        val context = ChangeContext(
            document = document,
            target = Target.of(path),
            change = change,
            component = source,
            fieldId = if (source is Cell) source.id else fieldId,
            fieldIdentifier = fieldIdentifier,
            columns = columns,
        )
        onChange?.invoke(ChangeLogFactory.default().createChangeEvent(context))
    }
}
