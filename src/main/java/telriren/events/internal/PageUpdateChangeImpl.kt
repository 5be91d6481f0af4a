/*
 * Passes its change map to AbstractMappable to implement PageUpdateChange, declaring no members.
 */
package telriren.events.internal

import telriren.events.PageUpdateChange
import telriren.internal.AbstractMappable

internal class PageUpdateChangeImpl(wrapped: MutableMap<String, Any?>) :
    AbstractMappable(wrapped), PageUpdateChange
