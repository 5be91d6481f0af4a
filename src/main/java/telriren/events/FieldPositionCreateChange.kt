/*
 * Contract for a field-position creation change: Mappable, exposing the FieldPosition created.
 */
package telriren.events

import telriren.FieldPosition
import telriren.Mappable

interface FieldPositionCreateChange : FieldPositionChange, Mappable {
    val fieldPosition: FieldPosition
}
