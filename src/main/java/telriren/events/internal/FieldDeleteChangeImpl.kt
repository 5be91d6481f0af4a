/*
 * Implements FieldDeleteChange with no constructor arguments and no body, wrapping no map.
 */
package telriren.events.internal

import telriren.events.FieldDeleteChange

internal class FieldDeleteChangeImpl : FieldDeleteChange
