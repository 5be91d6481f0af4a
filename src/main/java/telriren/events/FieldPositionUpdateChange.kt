/*
 * Field-position update change that is also Mappable and declares no properties itself.
 */
package telriren.events

import telriren.Mappable

interface FieldPositionUpdateChange : FieldPositionChange, Mappable
