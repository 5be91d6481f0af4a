/*
 * Marker interface grouping field-related change kinds under Change.
 */
package telriren.events

interface FieldChange : Change
