/*
 * Page update change that is Mappable and declares no members of its own.
 */
package telriren.events

import telriren.Mappable

interface PageUpdateChange : PageChange, Mappable
