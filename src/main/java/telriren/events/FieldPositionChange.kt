/*
 * Groups field-position change kinds under Change, with no members of its own.
 */
package telriren.events

interface FieldPositionChange : Change
