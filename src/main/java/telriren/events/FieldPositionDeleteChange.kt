/*
 * Marker for field-position deletion changes; adds nothing beyond FieldPositionChange.
 */
package telriren.events

interface FieldPositionDeleteChange : FieldPositionChange
