/*
 * Passes its change map to AbstractMappable to implement FileUpdateChange, declaring no members.
 */
package telriren.events.internal

import telriren.events.FileUpdateChange
import telriren.internal.AbstractMappable

internal class FileUpdateChangeImpl(wrapped: MutableMap<String, Any?>) :
    AbstractMappable(wrapped), FileUpdateChange
