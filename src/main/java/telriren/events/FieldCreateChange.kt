/*
 * Contract for a field-creation change: a Mappable FieldChange carrying the created Field.
 */
package telriren.events

import telriren.Field
import telriren.Mappable

interface FieldCreateChange : FieldChange, Mappable {
    val field: Field
}
