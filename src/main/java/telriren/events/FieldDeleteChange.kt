/*
 * Marker for field-deletion changes; adds nothing beyond FieldChange.
 */
package telriren.events

interface FieldDeleteChange : FieldChange
