/*
 * Contract for a page-creation change: Mappable, carrying the new Page and an Int targetIndex.
 */
package telriren.events

import telriren.Mappable
import telriren.Page

interface PageCreateChange : PageChange, Mappable {
    val page: Page
    val targetIndex: Int
}
