/*
 * Implements FieldPositionDeleteChange with no constructor arguments or body, wrapping no map.
 */
package telriren.events.internal

import telriren.events.FieldPositionDeleteChange

internal class FieldPositionDeleteChangeImpl : FieldPositionDeleteChange
