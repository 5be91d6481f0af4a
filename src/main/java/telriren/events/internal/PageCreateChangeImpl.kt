/*
 * Lazily builds a PageImpl from the nested "page" map and an Int from "targetIndex", caching each.
 */
package telriren.events.internal

import telriren.Page
import telriren.events.PageCreateChange
import telriren.internal.AbstractMappable
import telriren.internal.PageImpl

internal class PageCreateChangeImpl(wrapped: MutableMap<String, Any?>) :
    AbstractMappable(wrapped), PageCreateChange {

    override val page: Page by lazy {
        @Suppress("UNCHECKED_CAST")
        PageImpl(wrapped["page"] as MutableMap<String, Any?>)
    }

    /**
     * Any Number works: 2L or 2.7 both yield 2.
     */
    override val targetIndex: Int by lazy {
        (wrapped["targetIndex"] as Number).toInt()
    }
}
