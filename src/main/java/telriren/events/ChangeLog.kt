package telriren.events

import telriren.Mappable
import telriren.events.internal.ChangeLogImpl
import telriren.table.Column

/**
 * One change log entry: the target, the ids of the file, page, position and field it concerns,
 * and the change itself.
 */
interface ChangeLog : Mappable {
    val fieldId: String

    /** The change as a typed [Change], where its target has one. */
    val change: Change?
}

/** Reads a change log map; [columns] are the table's columns of a row change. */
fun Map<String, Any?>.toChangeLog(columns: List<Column>): ChangeLog = ChangeLogImpl(columns, toMutableMap())
