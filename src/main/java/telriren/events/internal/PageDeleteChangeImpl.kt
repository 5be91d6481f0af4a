/*
 * Implements PageDeleteChange with no constructor arguments or body, wrapping no map.
 */
package telriren.events.internal

import telriren.events.PageDeleteChange

internal class PageDeleteChangeImpl : PageDeleteChange
